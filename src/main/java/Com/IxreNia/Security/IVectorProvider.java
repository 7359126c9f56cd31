package Com.IxreNia.Security;

/**
 * CTR模式下的计数向量提供者: fills vector (one block) with the counter block of block number ordinal.
 */
public interface IVectorProvider {
    void GetVector(int ordinal, byte[] vector);
}

/*
 * Implements the block-cipher modes, streaming buffer and padding on top of a subclass's one-block
 * primitive (TransformCore) and its key setup. A caller fixes direction, mode, padding and block
 * size in the constructor, calls one Initialize overload, feeds data through TransformBlock any
 * number of times, and ends each message with TransformFinalBlock. Partial input waits in a
 * two-block buffer between calls. The chaining vector, CTR block ordinal and remainder count are
 * fields shared by all transform methods. The first data of a message reloads that state from the
 * stored IV, and the final call marks the next call as a new message.
 */
package Com.IxreNia.Security;

import java.io.Closeable;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * 对称算法的抽象基类.
 * 提供的算法模式包括ECB，ECBCTS，CBC，CBCCTS，CFB，OFB，PCBC，CTR
 * CTR模式下，通过IVectorProvider按块序号获取计数向量
 *
 */
public abstract class SymmetricAlgorithm implements Closeable {
    /**
     * 算法名称
     */
    public abstract String getAlgorithmName();

    /**
     * 密钥
     */
    public abstract byte[] getKey();

    /**
     * 密钥尺寸（单位：字节）
     */
    public abstract int getKeySizeInBytes();

    /**
     * 密钥尺寸（单位：位）
     */
    public abstract int getKeySize();

    /**
     * 加解密模式
     */
    public final CipherMode mMode;

    /**
     * 报文补位模式
     */
    public final PaddingMode mPadding;

    /**
     * 变换方式
     */
    public final CipherDirection mDirection;

    /**
     * 块尺寸（单位：字节）
     */
    public final int mBlockSizeInBytes;

    /**
     * IV given to Initialize; it is copied into mLiveIV at the start of each message, so every
     * message restarts its chain from it. It stays null in ECB and ECBCTS, which makes getIV
     * return null there.
     */
    protected byte[] mInnerIV = null;
    /**
     * 当前使用的初始化向量
     */
    private final byte[] mLiveIV;

    /**
     * CTR模式下的计数向量提供者
     */
    protected IVectorProvider mVectorProvider = null;
    /**
     * 指示当前算法是否已初始化
     */
    protected boolean mIsReady = false;
    /**
     * 指示当前算法是否处于某个报文区块的头部或某次算术运算的初始阶段中
     */
    protected boolean mIsHomeBlock = true;
    /**
     * 不足一个块尺寸的剩余待处理字节数
     */
    protected int mRemainderBytes = 0;
    /**
     * CTR模式下的当前块序号
     */
    protected int mOrdinal = 0;
    /**
     * 运算的输入缓存
     */
    protected final byte[] mInputBuffer;
    /**
     * 当前算法的输出缓存
     */
    protected final byte[] mOutputBuffer;

    /**
     * 构造对称算法实例
     * @param direction 变换方式
     * @param mode 加解密模式
     * @param padding 报文补位模式
     * @param blockSizeInBytes 块尺寸（单位：字节）
     */
    public SymmetricAlgorithm(CipherDirection direction, CipherMode mode, PaddingMode padding, int blockSizeInBytes) {
        mDirection = direction;
        mMode = mode;
        mPadding = padding;
        mBlockSizeInBytes = blockSizeInBytes;

        // Both buffers hold two blocks because the ciphertext-stealing modes hold back up to two
        // blocks for TransformTail; with the default 16-byte block each is 32 bytes.
        int two_block = mBlockSizeInBytes << 1;
        mInputBuffer = new byte[two_block];
        mOutputBuffer = new byte[two_block];
        // ECB and ECBCTS chain nothing, so they get no IV arrays; every other mode gets
        // block-sized ones, including CTR, where mLiveIV receives each counter block.
        if (CipherMode.ECB.equals(mMode) || CipherMode.ECBCTS.equals(mMode)) {
            mInnerIV = null;
            mLiveIV = null;
        } else {
            mInnerIV = new byte[mBlockSizeInBytes];
            mLiveIV = new byte[mBlockSizeInBytes];
        }
    }

    /**
     * 构造对称算法实例
     * @param direction 变换方式
     * @param mode 加解密模式
     * @param padding 报文补位模式
     */
    public SymmetricAlgorithm(CipherDirection direction, CipherMode mode, PaddingMode padding) {
        this(direction, mode, padding, 16);
    }

    /**
     * 构造对称算法实例
     * @param direction 变换方式
     * @param mode 加解密模式
     */
    public SymmetricAlgorithm(CipherDirection direction, CipherMode mode) {
        // Padding is only applied by the modes that TransformFinalBlock pads, not by the stream or
        // ciphertext-stealing modes.
        this(direction, mode, PaddingMode.PKCS7);
    }

    /**
     * 构造对称算法实例
     * @param direction 变换方式
     */
    public SymmetricAlgorithm(CipherDirection direction) {
        this(direction, CipherMode.CBC);
    }

    /**
     * 使用密钥和初始化向量初始化加解密单元
     * @param key           密钥
     * @param initialVector 初始化向量
     * @return 是否初始化成功
     */
    public boolean Initialize(byte[] key, byte[] initialVector) {
        // CTR takes its counter blocks from an IVectorProvider, so only the other overload accepts
        // it; here it is refused and the instance stays as it was.
        if (mMode == CipherMode.CTR) {
            return false;
        }

        if (mMode == CipherMode.ECB || mMode == CipherMode.ECBCTS) {
            // 不使用初始化向量
        } else {
            // 需要初始化向量
            if (initialVector == null) {
                return false;
            }
            int len = initialVector.length;
            // The IV must be exactly one block; a shorter or longer array is rejected rather than
            // cut or padded, and mInnerIV keeps its previous contents.
            if (len != mBlockSizeInBytes) {
                return false;
            }
            System.arraycopy(initialVector, 0, mInnerIV, 0, mBlockSizeInBytes);
        }

        // Encryption in every mode, and CFB and OFB in both directions, install the forward key;
        // the remaining decryptions install the inverse key, because Transform asks TransformCore
        // for Decryption only in those modes.
        if (mDirection.equals(CipherDirection.Encryption)
                || mMode.equals(CipherMode.CFB)
                || mMode.equals(CipherMode.OFB)) {
            // 密文反馈模式和输出反馈模式，无论加密还是解密都使用加密算法
            if (!SetEncryptKey(key)) {
                return false;
            }
        } else {
            if (!SetDecryptKey(key)) {
                return false;
            }
        }

        // A failed key setup returns before this point; setting mIsHomeBlock makes the next
        // TransformBlock reload mLiveIV from the new IV.
        this.mIsHomeBlock = true;
        this.mIsReady = true;
        return true;
    }

    /**
     * 使用密钥和初始化向量初始化加解密单元
     *
     * @param key            密钥
     * @param initialVectors 初始化向量
     * @return 是否初始化成功
     */
    public boolean Initialize(byte[] key, IVectorProvider initialVectors) {
        // Only CTR with a provider is accepted. The forward key is installed because CTR encrypts
        // counter blocks in both directions, and mInnerIV is not used in this mode.
        if (mMode == CipherMode.CTR && initialVectors != null) {
            if (!SetEncryptKey(key)) {
                return false;
            }
            mVectorProvider = initialVectors;
        } else {
            return false;
        }

        this.mIsHomeBlock = true;
        this.mIsReady = true;
        return true;
    }

    /**
     * Installs the key for the forward block cipher; returning false makes Initialize fail.
     */
    protected abstract boolean SetEncryptKey(byte[] key);

    /**
     * Installs the key for the inverse block cipher, used only when decrypting in ECB, ECBCTS,
     * CBC, CBCCTS and PCBC.
     */
    protected abstract boolean SetDecryptKey(byte[] key);

    /**
     * Transforms one block starting at data[beginIndex] into result[0..block). Callers pass the
     * same array as data and result (OFB and the stealing tails), so implementations must work in
     * place.
     */
    protected abstract void TransformCore(CipherDirection direction, byte[] data, int beginIndex, byte[] result);

    /**
     * 单块数据转码算术运算
     *
     * @param input  输入区块
     * @param offset 输入区块中的起始位置
     * @param output 输出区块
     * @throws IOException 加解密失败时抛出
     */
    protected void Transform(byte[] input, int offset, byte[] output) throws IOException {
        // Processes exactly one block from input[offset] into output[0..block) and updates mLiveIV
        // so the next call continues the chain. Several branches advance offset inside their
        // loops, so each copy of the input is placed before or after those loops on purpose.
        switch (mMode) {
            case CBC:
            case CBCCTS:
                // CBC encryption: mLiveIV becomes plaintext XOR previous ciphertext and is
                // encrypted, and the new ciphertext is kept as the next chaining value.
                if (mDirection.equals(CipherDirection.Encryption)) {
                    for (int i = 0; i < mBlockSizeInBytes; ++i, ++offset) {
                        mLiveIV[i] ^= input[offset];
                    }
                    TransformCore(CipherDirection.Encryption, mLiveIV, 0, output);
                    System.arraycopy(output, 0, mLiveIV, 0, mBlockSizeInBytes);
                } else {
                    // CBC decryption: the block is decrypted and then XORed with the previous
                    // ciphertext. This loop does not move offset, so the incoming ciphertext can
                    // still be saved afterwards as the next chaining value.
                    TransformCore(CipherDirection.Decryption, input, offset, output);
                    for (int i = 0; i < mBlockSizeInBytes; ++i) {
                        output[i] ^= mLiveIV[i];
                    }
                    System.arraycopy(input, offset, mLiveIV, 0, mBlockSizeInBytes);
                }
                break;
            case CFB:
                // CFB: the keystream is the encryption of the previous ciphertext block held in
                // mLiveIV.
                TransformCore(CipherDirection.Encryption, this.mLiveIV, 0, output);
                if (mDirection.equals(CipherDirection.Encryption)) {
                    for (int i = 0; i < mBlockSizeInBytes; ++i, ++offset) {
                        output[i] ^= input[offset];
                    }
                    // The ciphertext just produced feeds the next block.
                    System.arraycopy(output, 0, this.mLiveIV, 0, mBlockSizeInBytes);
                } else {
                    // On decryption the input is the ciphertext; it must be saved before the XOR
                    // loop advances offset.
                    System.arraycopy(input, offset, this.mLiveIV, 0, mBlockSizeInBytes);
                    for (int i = 0; i < mBlockSizeInBytes; ++i, ++offset) {
                        output[i] ^= input[offset];
                    }
                }
                break;
            case CTR:
                // CTR: the provider writes the counter block for the current ordinal into mLiveIV.
                // The post-increment gives blocks 0, 1, 2 of a message their own counters, and no
                // chaining state carries between blocks.
                mVectorProvider.GetVector(mOrdinal++, mLiveIV);
                TransformCore(CipherDirection.Encryption, mLiveIV, 0, output);
                for (int i = 0; i < mBlockSizeInBytes; ++i, ++offset) {
                    output[i] ^= input[offset];
                }
                break;
            case ECB:
            case ECBCTS:
                TransformCore(mDirection, input, offset, output);
                break;
            case OFB:
                // OFB: mLiveIV is encrypted in place, so it holds both this block's keystream and
                // the input for the next one; ciphertext never feeds back, and both directions are
                // the same XOR.
                TransformCore(CipherDirection.Encryption, mLiveIV, 0, mLiveIV);
                for (int i = 0; i < mBlockSizeInBytes; ++i, ++offset) {
                    output[i] = (byte) (input[offset] ^ mLiveIV[i]);
                }
                break;
            case PCBC:
                // PCBC encryption XORs the plaintext into the chaining value before encrypting.
                // The next chaining value is plaintext XOR ciphertext, so offset is wound back one
                // block to read the plaintext a second time.
                if (mDirection.equals(CipherDirection.Encryption)) {
                    for (int i = 0; i < mBlockSizeInBytes; ++i, ++offset) {
                        mLiveIV[i] ^= input[offset];
                    }
                    TransformCore(CipherDirection.Encryption, mLiveIV, 0, output);
                    offset -= mBlockSizeInBytes;
                    for (int i = 0; i < mBlockSizeInBytes; ++i, ++offset) {
                        mLiveIV[i] = (byte) (input[offset] ^ output[i]);
                    }
                } else {
                    // PCBC decryption recovers the plaintext with the previous chaining value,
                    // then sets the next one to ciphertext XOR plaintext, the same value the
                    // encrypting side computed.
                    TransformCore(CipherDirection.Decryption, input, offset, output);
                    for (int i = 0; i < mBlockSizeInBytes; ++i) {
                        output[i] ^= mLiveIV[i];
                    }
                    for (int i = 0; i < mBlockSizeInBytes; ++i, ++offset) {
                        mLiveIV[i] = (byte) (input[offset] ^ output[i]);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 对最终剩余的尾部缓存进行处理（CTS模式及流式模式）
     *
     * @throws IOException 处理失败时抛出
     */
    protected void TransformTail() throws IOException {
        // Finishes the bytes left in mInputBuffer and writes mRemainderBytes output bytes to
        // mOutputBuffer. In the stealing branches the callers ensure more than one block and at
        // most two blocks are buffered.
        int offset = 0;
        switch (mMode) {
            case CBCCTS:
                // rb is the length of the last block, from 1 up to a full block; with 16-byte
                // blocks and 21 buffered bytes, rb is 5.
                int rb = mRemainderBytes - mBlockSizeInBytes;
                // Encryption: the full block is CBC-encrypted, and its first rb bytes become the
                // short final ciphertext placed after the first block. The last plaintext,
                // zero-filled to a block, is XORed in and encrypted again to give the full
                // ciphertext block written first.
                if (mDirection.equals(CipherDirection.Encryption)) {
                    for (int i = 0; i < mBlockSizeInBytes; ++i) {
                        mLiveIV[i] ^= mInputBuffer[i];
                    }
                    TransformCore(CipherDirection.Encryption, mLiveIV, 0, mOutputBuffer);
                    System.arraycopy(mOutputBuffer, 0, mOutputBuffer, mBlockSizeInBytes, rb);
                    System.arraycopy(mInputBuffer, mBlockSizeInBytes, mLiveIV, 0, rb);
                    Arrays.fill(mLiveIV, rb, mBlockSizeInBytes, (byte) 0);
                    for (int i = 0; i < mBlockSizeInBytes; ++i) {
                        mOutputBuffer[i] ^= mLiveIV[i];
                    }
                    TransformCore(CipherDirection.Encryption, mOutputBuffer, 0, mOutputBuffer);
                } else {
                    // Decryption: decrypting the first buffered block and XORing its first rb
                    // bytes with the short ciphertext gives the last plaintext, placed after the
                    // first block. The short ciphertext then rejoins that block's remaining bytes
                    // to rebuild the first encryption, which is decrypted and XORed with the
                    // chaining value to give the full plaintext block.
                    TransformCore(CipherDirection.Decryption, mInputBuffer, 0, mOutputBuffer);
                    for (int i = 0, j = mBlockSizeInBytes; i < rb; ++i, ++j) {
                        mOutputBuffer[i] ^= mInputBuffer[j];
                    }
                    System.arraycopy(mOutputBuffer, 0, mOutputBuffer, mBlockSizeInBytes, rb);
                    System.arraycopy(mInputBuffer, mBlockSizeInBytes, mOutputBuffer, 0, rb);
                    TransformCore(CipherDirection.Decryption, mOutputBuffer, 0, mOutputBuffer);
                    for (int i = 0; i < mBlockSizeInBytes; ++i) {
                        mOutputBuffer[i] ^= mLiveIV[i];
                    }
                }
                break;
            case ECBCTS:
                // ECBCTS uses the same swap without chaining: the first block's transform gives
                // the rb bytes of the short final block, and its remaining bytes fill out the last
                // input block, which is transformed again into the first output block. The
                // identical steps undo this when decrypting.
                rb = mRemainderBytes - mBlockSizeInBytes;
                TransformCore(mDirection, mInputBuffer, offset, mOutputBuffer);
                System.arraycopy(mOutputBuffer, 0, mOutputBuffer, mBlockSizeInBytes, rb);
                System.arraycopy(mInputBuffer, mBlockSizeInBytes, mOutputBuffer, 0, rb);
                TransformCore(mDirection, mOutputBuffer, 0, mOutputBuffer);
                break;
            case CFB:
            case OFB:
            case CTR:
                // CTR reads the counter for mOrdinal without advancing it, since this is the last
                // block of the message; CFB and OFB already hold their next input in mLiveIV.
                if (mMode.equals(CipherMode.CTR)) {
                    mVectorProvider.GetVector(mOrdinal, mLiveIV);
                }
                // Only the first mRemainderBytes keystream bytes are used, fewer than a block
                // here, so the output is exactly as long as the leftover input.
                TransformCore(CipherDirection.Encryption, mLiveIV, 0, mOutputBuffer);
                for (int i = 0; i < mRemainderBytes; ++i) {
                    mOutputBuffer[i] ^= mInputBuffer[i];
                }
                break;
            default:
                break;
        }
    }

    /**
     * 多块数据转码算术运算
     *
     * @param input  输入
     * @param offset 输入中的起始位置
     * @param count  输入字节数
     * @param output 输出集合
     * @throws IOException
     */
    public void TransformBlock(byte[] input, int offset, int count, List<Byte> output) throws IOException {
        // Streams input through the mode, appending each finished block to output and keeping any
        // partial block in mInputBuffer for the next call. Calling it before a successful
        // Initialize throws UnsupportedOperationException.
        if (!mIsReady) {
            throw new UnsupportedOperationException();
        }

        // A null input or non-positive count does nothing and does not start a new message either,
        // so message state is only reset when real data arrives.
        if (input == null || count <= 0) {
            return;
        }

        // First data of a message: stale buffered bytes are dropped and the chain restarts from
        // the stored IV, or the CTR ordinal restarts at block 0.
        if (mIsHomeBlock) {
            this.mRemainderBytes = 0;
            if (mMode.equals(CipherMode.CTR)) {
                mOrdinal = 0;
            } else {
                if (!(mMode.equals(CipherMode.ECB) || mMode.equals(CipherMode.ECBCTS))) {
                    System.arraycopy(mInnerIV, 0, mLiveIV, 0, mBlockSizeInBytes);
                }
            }
            mIsHomeBlock = false;
        }

        // tail is the number of bytes that complete the buffered block; it is negative when a
        // stealing mode already holds more than one block. Modes whose getValue is below ECBCTS
        // flush as soon as the block can be completed, e.g. CBC with 16-byte blocks and 10
        // buffered bytes once 6 or more arrive. The others flush only if more than a block of new
        // input would still be left afterwards.
        int tail = mBlockSizeInBytes - mRemainderBytes;
        if (mRemainderBytes != 0
                && ((mMode.getValue() < CipherMode.ECBCTS.getValue() && count >= tail)
                || (mMode.getValue() >= CipherMode.ECBCTS.getValue() && count > mBlockSizeInBytes + tail))) {
            if (tail > 0) {
                System.arraycopy(input, offset, mInputBuffer, mRemainderBytes, tail);
            }
            Transform(mInputBuffer, 0, mOutputBuffer);
            for (int i = 0; i < mBlockSizeInBytes; ++i) {
                output.add(mOutputBuffer[i]);
            }
            // Only the stealing modes get here. With 16-byte blocks, 20 buffered and 13 new bytes,
            // the first block is output, the 4 leftover bytes move to the front and tail stays -4,
            // so no input is used here and 17 bytes end up buffered.
            if (mRemainderBytes > mBlockSizeInBytes) {
                mRemainderBytes -= mBlockSizeInBytes;
                if (mRemainderBytes + count > (mBlockSizeInBytes << 1)) {
                    // remainder.size + nCount > two block
                    tail = mBlockSizeInBytes - mRemainderBytes;
                    System.arraycopy(input, offset, mInputBuffer, mBlockSizeInBytes + mRemainderBytes, tail);
                    Transform(mInputBuffer, mBlockSizeInBytes, mOutputBuffer);
                    for (int i = 0; i < mBlockSizeInBytes; ++i) {
                        output.add(mOutputBuffer[i]);
                    }
                } else {
                    // remainder.size + nCount <= two block
                    System.arraycopy(mInputBuffer, mBlockSizeInBytes, mInputBuffer, 0, mRemainderBytes);
                }
            }

            // A negative tail means no input was taken, so offset, count and the remainder are
            // left for the copy below.
            if (tail >= 0) {
                offset += tail;
                count -= tail;
                mRemainderBytes = 0;
            }
        }
        // The normal modes process every whole block; the stealing modes stop once two blocks or
        // fewer are left, so the last bytes stay buffered for TransformTail.
        while (
                (mMode.getValue() < CipherMode.ECBCTS.getValue() && count >= mBlockSizeInBytes) ||
                        (mMode.getValue() >= CipherMode.ECBCTS.getValue() && count > (mBlockSizeInBytes << 1))
                ) {
            Transform(input, offset, mOutputBuffer);
            for (int i = 0; i < mBlockSizeInBytes; ++i) {
                output.add(mOutputBuffer[i]);
            }
            offset += mBlockSizeInBytes;
            count -= mBlockSizeInBytes;
        }
        // The leftover always fits the buffer: under a block in the normal modes, at most two
        // blocks in the stealing modes.
        if (count > 0) {
            System.arraycopy(input, offset, mInputBuffer, mRemainderBytes, count);
            mRemainderBytes += count;
        }
    }

    /**
     * 对输入进行最终加解密运算
     *
     * @param input  输入
     * @param offset 输入中的起始位置
     * @param count  输入字节数
     * @param output 输出集合
     * @return 是否运算成功，若false，则output中的数据无效
     * @throws IOException
     */
    public boolean TransformFinalBlock(byte[] input, int offset, int count, List<Byte> output) throws IOException {
        boolean result = true;
        if (!mIsReady) {
            throw new UnsupportedOperationException();
        }

        // Buffered bytes are folded in first, so the finishing steps below work only on
        // mRemainderBytes and mInputBuffer. Failures return false rather than throwing, and output
        // may then hold partial results.
        TransformBlock(input, offset, count, output);

        // CFB, OFB, CTR and the stealing modes need no padding; their leftover bytes go through
        // TransformTail.
        if (mMode.equals(CipherMode.CFB) || mMode.equals(CipherMode.OFB)
                || mMode.equals(CipherMode.CTR) || mMode.getValue() >= CipherMode.ECBCTS.getValue()) {
            // The stealing modes need more than one block buffered; if one block or less remains,
            // the result is false.
            if (this.mMode.getValue() < CipherMode.ECBCTS.getValue() || this.mRemainderBytes > this.mBlockSizeInBytes) {
                if (mRemainderBytes > 0) {
                    TransformTail();
                    for (int i = 0; i < mRemainderBytes; ++i) {
                        output.add(mOutputBuffer[i]);
                    }
                }
                result = true;
            } else {
                result = false;
            }
        } else {
            // Padding always fills the buffered block and emits it; tail runs from 1 to a full
            // block, so data ending on a block boundary gains a whole padding block. With 16-byte
            // blocks and 13 buffered bytes, PKCS7 writes three bytes of value 3.
            if (mDirection.equals(CipherDirection.Encryption)) {
                int tail = mBlockSizeInBytes - mRemainderBytes;
                switch (mPadding) {
                    case PKCS7:
                        for (int i = 0, j = tail, k = mRemainderBytes; i < tail; ++i, ++k) {
                            mInputBuffer[k] = (byte) j;
                        }
                        break;
                    case ISO7816:
                        mInputBuffer[mRemainderBytes] = (byte) 0x80;
                        for (int i = 1, k = mRemainderBytes + 1; i < tail; ++i, ++k) {
                            mInputBuffer[k] = 0;
                        }
                        break;
                    case ANSIX923:
                        for (int i = 1, j = mRemainderBytes; i < tail; ++i, ++j) {
                            mInputBuffer[j] = 0;
                        }
                        mInputBuffer[mBlockSizeInBytes - 1] = (byte) tail;
                        break;
                    case ISO10126:
                        mInputBuffer[mBlockSizeInBytes - 1] = (byte) tail;
                        break;
                    // Without padding the data must end on a block boundary; otherwise the result
                    // is false and the buffered bytes are dropped when the next message starts.
                    case None:
                        if (mRemainderBytes != 0) {
                            result = false;
                        }
                        break;
                    case Zeros:
                        for (int i = 0, j = mRemainderBytes; i < tail; ++i, ++j) {
                            mInputBuffer[j] = 0;
                        }
                        break;
                    default:
                        break;
                }
                // With None no extra block is emitted, even when the data ended exactly on a
                // boundary.
                if (mPadding != PaddingMode.None) {
                    Transform(mInputBuffer, 0, mOutputBuffer);
                    for (int i = 0; i < mBlockSizeInBytes; ++i) {
                        output.add(mOutputBuffer[i]);
                    }
                }
            } else {
                // Ciphertext has to be whole blocks, so any buffered bytes, or none at all, mean
                // failure.
                if (this.mRemainderBytes == 0 && !output.isEmpty()) {
                    // Padding is read back from the end of output, so the list must end with the
                    // decrypted message's last block.
                    switch (mPadding) {
                        case PKCS7:
                        case ANSIX923:
                        case ISO10126:
                            // The last byte gives the pad length. It is unboxed as a signed value,
                            // so a byte of 0x80 or above is negative and fails the 1..block check.
                            // Only this length byte is checked before that many bytes are removed
                            // from the end.
                            int i = output.size() - 1;
                            int j = output.get(i);
                            if (j < 1 || j > mBlockSizeInBytes) {
                                result = false;
                            } else {
                                while (j-- > 0) {
                                    output.remove(i--);
                                }
                            }
                            break;
                        case ISO7816:
                            // Bytes are removed from the end one at a time up to and including the
                            // 0x80 marker. Any other nonzero byte, or a full block of zeros with
                            // no marker, gives false, and bytes already removed stay removed.
                            int m = output.size() - 1;
                            int n;
                            for (n = 0; n < mBlockSizeInBytes; ++n, --m) {
                                byte value = output.get(m);
                                output.remove(m);
                                if (value == (byte) 0x80) {
                                    break;
                                } else if (value != 0) {
                                    result = false;
                                    break;
                                }
                            }
                            if (n == mBlockSizeInBytes) {
                                result = false;
                            }
                            break;
                        case Zeros:
                            int k;
                            // Strips up to one block of trailing zeros, including zeros that
                            // belonged to the plaintext itself; a nonzero last byte gives false.
                            for (k = output.size() - 1, n = 0; n < mBlockSizeInBytes; ++n, --k) {
                                if (output.get(k) == 0) {
                                    output.remove(k);
                                } else {
                                    break;
                                }
                            }
                            if (n == 0) {
                                result = false;
                            }
                            break;
                    }
                } else {
                    result = false;
                }
            }
        }
        // Set on every path, so the next TransformBlock restarts from the stored IV with an empty
        // buffer.
        mIsHomeBlock = true;
        return result;
    }

    /**
     * 多块数据转码算术运算
     *
     * @param input  输入
     * @param offset 输入中的起始位置
     * @param count  输入字节数
     * @param output 输出缓存
     * @param outputOffset 输出缓存中的起始位置
     * @return 输出字节数
     * @throws IOException 加解密失败时抛出
     */
    public int TransformBlock(byte[] input, int offset, int count, byte[] output, int outputOffset) throws IOException {

        int bytes = 0;
        if (!mIsReady) {
            throw new UnsupportedOperationException();
        }

        // Same buffering as the list overload, but finished blocks are written into output from
        // outputOffset, and an offset outside input also returns 0. The caller must size output
        // for every block this call can complete.
        if (input == null || count <= 0 || offset < 0 || offset >= input.length) {
            return 0;
        }

        if (mIsHomeBlock) {
            mRemainderBytes = 0;
            if (mMode.equals(CipherMode.CTR)) {
                mOrdinal = 0;
            } else {
                if (!(mMode.equals(CipherMode.ECB) || mMode.equals(CipherMode.ECBCTS))) {
                    System.arraycopy(mInnerIV, 0, mLiveIV, 0, mBlockSizeInBytes);
                }
            }
            mIsHomeBlock = false;
        }

        // bytes is the absolute write index into output; the returned count subtracts outputOffset
        // again.
        bytes = outputOffset;
        int tail = mBlockSizeInBytes - mRemainderBytes;
        // Same flush rule as the list overload: the normal modes complete the buffered block as
        // soon as they can, the stealing modes only if more than a block of new input would
        // remain.
        if (mRemainderBytes != 0
                && (
                (mMode.getValue() < CipherMode.ECBCTS.getValue() && count >= tail)
                        || (mMode.getValue() >= CipherMode.ECBCTS.getValue() && count > mBlockSizeInBytes + tail)
        )) {

            if (tail > 0) {
                System.arraycopy(input, offset, mInputBuffer, mRemainderBytes, tail);
            }
            Transform(mInputBuffer, 0, mOutputBuffer);
            System.arraycopy(mOutputBuffer, 0, output, bytes, mBlockSizeInBytes);
            bytes += mBlockSizeInBytes;

            if (mRemainderBytes > mBlockSizeInBytes) {
                mRemainderBytes -= mBlockSizeInBytes;
                // The stealing modes either complete and output a second buffered block or move
                // the leftover to the front of the buffer.
                if (mRemainderBytes + count > (mBlockSizeInBytes << 1)) {
                    // remainder.size + nCount > two block
                    tail = mBlockSizeInBytes - mRemainderBytes;
                    System.arraycopy(input, offset, mInputBuffer, mBlockSizeInBytes + mRemainderBytes, tail);
                    Transform(mInputBuffer, mBlockSizeInBytes, mOutputBuffer);
                    System.arraycopy(mOutputBuffer, 0, output, bytes, mBlockSizeInBytes);
                    bytes += mBlockSizeInBytes;
                } else {
                    // remainder.size + nCount <= two block
                    System.arraycopy(mInputBuffer, mBlockSizeInBytes, mInputBuffer, 0, mRemainderBytes);
                }
            }

            if (tail >= 0) {
                offset += tail;
                count -= tail;
                mRemainderBytes = 0;
            }
        }

        // As in the list overload, the stealing modes keep up to two blocks back for
        // TransformTail.
        while (
                (mMode.getValue() < CipherMode.ECBCTS.getValue() && count >= mBlockSizeInBytes)
                        || (mMode.getValue() >= CipherMode.ECBCTS.getValue() && count > (mBlockSizeInBytes << 1))
        ) {
            Transform(input, offset, mOutputBuffer);
            System.arraycopy(mOutputBuffer, 0, output, bytes, mBlockSizeInBytes);
            bytes += mBlockSizeInBytes;
            offset += mBlockSizeInBytes;
            count -= mBlockSizeInBytes;

        }
        if (count > 0) {
            System.arraycopy(input, offset, mInputBuffer, mRemainderBytes, count);
            mRemainderBytes += count;
        }

        return bytes - outputOffset;

    }

    /**
     * 对输入进行最终加解密运算
     *
     * @param input  输入
     * @param offset 输入中的起始位置
     * @param count  输入字节数
     * @return 结果缓存
     * @throws IOException 加解密失败时抛出
     */
    public byte[] TransformFinalBlock(byte[] input, int offset, int count) throws IOException {
        if (!mIsReady) {
            throw new UnsupportedOperationException();
        }
        // Unlike the list overload, a final call needs at least one new byte: with count 0 or an
        // offset outside input it returns null and leaves the buffered bytes and message state
        // unchanged.
        if (input == null || count <= 0 || offset < 0 || offset >= input.length) {
            return null;
        }
        // Worst case plus one padding block: 5 buffered and 30 new bytes with 16-byte blocks give
        // (35 / 16 + 1) * 16 = 48. Stream and stealing modes never write more than the buffered
        // plus new bytes, which is below this.
        int totalOutputSize = ((mRemainderBytes + count) / mBlockSizeInBytes + 1) * mBlockSizeInBytes;
        byte[] result = new byte[totalOutputSize];
        // totalOutputIndex marks the end of valid output; on decryption it is moved back over the
        // padding.
        int totalOutputIndex = TransformBlock(input, offset, count, result, 0);
        // Set before any failure below, so the next call starts a new message.
        mIsHomeBlock = true;

        if (mMode.equals(CipherMode.CFB) || mMode.equals(CipherMode.OFB)
                || mMode.equals(CipherMode.CTR) || mMode.getValue() >= CipherMode.ECBCTS.getValue()) {
            // Same rules as the list overload, but failures throw IOException instead of returning
            // false.
            if (mMode.getValue() < CipherMode.ECBCTS.getValue() || this.mRemainderBytes > this.mBlockSizeInBytes) {
                if (mRemainderBytes > 0) {
                    TransformTail();
                    System.arraycopy(mOutputBuffer, 0, result, totalOutputIndex, mRemainderBytes);
                    totalOutputIndex += mRemainderBytes;
                }
            } else {
                throw new IOException();
            }
        } else {
            // Padding is built exactly as in the list overload and encrypted as one more block.
            if (mDirection.equals(CipherDirection.Encryption)) {
                int tail = mBlockSizeInBytes - mRemainderBytes;
                switch (mPadding) {
                    case PKCS7:
                        for (int i = 0, j = tail, k = mRemainderBytes; i < tail; ++i, ++k) {
                            mInputBuffer[k] = (byte) j;
                        }
                        break;
                    case ISO7816:
                        mInputBuffer[mRemainderBytes] = (byte) 0x80;
                        for (int i = 1, k = mRemainderBytes + 1; i < tail; ++i, ++k) {
                            mInputBuffer[k] = 0;
                        }
                        break;
                    case ANSIX923:
                        for (int i = 1, j = mRemainderBytes; i < tail; ++i, ++j) {
                            mInputBuffer[j] = 0;
                        }
                        mInputBuffer[mBlockSizeInBytes - 1] = (byte) tail;
                        break;
                    case ISO10126:
                        mInputBuffer[mBlockSizeInBytes - 1] = (byte) tail;
                        break;
                    case None:
                        if (mRemainderBytes != 0) {
                            throw new IOException();
                        }
                        break;
                    case Zeros:
                        for (int i = 0, j = mRemainderBytes; i < tail; ++i, ++j) {
                            mInputBuffer[j] = 0;
                        }
                        break;
                    default:
                        break;
                }
                if (mPadding != PaddingMode.None) {
                    Transform(mInputBuffer, 0, mOutputBuffer);
                    System.arraycopy(mOutputBuffer, 0, result, totalOutputIndex, mBlockSizeInBytes);
                    totalOutputIndex += mBlockSizeInBytes;
                }
            } else {
                // count is positive and nothing is left over, so this call wrote at least one
                // block and the reads below stay inside result.
                if (this.mRemainderBytes == 0) {
                    byte j;
                    switch (mPadding) {
                        case PKCS7:
                        case ANSIX923:
                        case ISO10126:
                            // The signed pad length fails for 0x80 and above; the padding is
                            // dropped by moving totalOutputIndex back, not by clearing bytes.
                            j = result[totalOutputIndex - 1];
                            if (j < 1 || j > mBlockSizeInBytes) {
                                throw new IOException();
                            }
                            totalOutputIndex -= j;
                            break;
                        case ISO7816:
                            int n;
                            // Steps back over zeros to the 0x80 marker; totalOutputIndex ends on
                            // the marker, which leaves it out of the result.
                            for (n = 0; n < mBlockSizeInBytes; ++n) {
                                j = result[--totalOutputIndex];
                                if (j == (byte) 0x80) {
                                    break;
                                } else if (j != 0) {
                                    throw new IOException();
                                }
                            }
                            if (n == mBlockSizeInBytes) {
                                throw new IOException();
                            }
                            break;
                        case Zeros:
                            int k;
                            // Each zero found shortens the output; at the first nonzero byte the
                            // index moves back up so that byte stays, and k counts the zeros
                            // removed, at most one block.
                            for (k = 0; k < mBlockSizeInBytes; ++k) {
                                --totalOutputIndex;
                                if (result[totalOutputIndex] != 0) {
                                    ++totalOutputIndex;
                                    break;
                                }
                            }
                            if (k == 0) {
                                throw new IOException();
                            }
                            break;
                    }
                } else {
                    throw new IOException();
                }
            }
        }

        // Encryption with padding always fills the computed size exactly (35 input bytes become
        // 48), so that array is returned as it is; other outcomes are trimmed to the bytes
        // produced.
        return totalOutputIndex < totalOutputSize ? Arrays.copyOfRange(result, 0, totalOutputIndex) : result;
    }

    /**
     * 获取当前初始化向量
     *
     * @return 初始化向量
     */
    public byte[] getIV() {
        // Returns a copy, so callers cannot alter the IV every message restarts from; null in ECB
        // and ECBCTS.
        return mInnerIV == null ? null : mInnerIV.clone();
    }

    @Override
    public void close() throws IOException {
        // Zero-fills the IV, chaining and buffer arrays; mIsReady is not changed.
        if (mInnerIV != null) {
            Arrays.fill(mInnerIV, (byte) 0);
        }
        if (mLiveIV != null) {
            Arrays.fill(mLiveIV, (byte) 0);
        }
        if (mInputBuffer != null) {
            Arrays.fill(mInputBuffer, (byte) 0);
        }
        if (mOutputBuffer != null) {
            Arrays.fill(mOutputBuffer, (byte) 0);
        }
    }
}

package dratevel;

/**
 * 朗读状态回调: status 1 = reading finished.
 */
public interface ITTSCallBack {
    void ttsReadStatus(int status);
}

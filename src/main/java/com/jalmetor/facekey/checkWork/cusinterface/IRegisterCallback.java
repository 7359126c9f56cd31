package com.jalmetor.facekey.checkWork.cusinterface;

/**
 * Enrolment result, on the UI thread. nresult: 0 progress (0..5), 1 template complete, 2 failure
 * (strmessage the reason), -1 network error.
 */
public interface IRegisterCallback {
    void registerCallback(int nresult, int progress, String strmessage);
}

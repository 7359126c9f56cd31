/*
 * Wraps a native video session handle and a camera capturer. Each call on the native session is
 * posted to a private HandlerThread, so those calls run one at a time in posting order, while EGL,
 * renderer and capturer setup happen on the caller's thread. prepare must run first, since the
 * other posting methods use the handler it creates. release deletes the handle and ends the
 * thread, and a later prepare starts afresh; the capturer field is shared with the handler thread
 * under the instance lock.
 */
package org.webrtc;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;

public class VideoSession {
    private static final int captureFps = 30;
    /**
     * Defaults to 640x480; setVideoSize changes both, and the values are read inside the posted
     * start task rather than when start is called.
     */
    private int captureWidth = 640;
    private int captureHeight = 480;
    /**
     * 0 means no native session exists; prepare's task creates one only in that case and release's
     * task sets it back to 0.
     */
    private long nativeSession;
    private HandlerThread thread;
    private Handler handler;
    /**
     * Written and read only inside handler tasks, it records whether nativeConnect has run without
     * a later disconnect.
     */
    private boolean connected;

    private EglBase eglBase;

    private VideoCapturer videoCapturer;
    private SurfaceTextureHelper videoCapturerSurfaceTextureHelper;

    private SurfaceViewRenderer localRenderer;
    private SurfaceViewRenderer remoteRenderer;

    private static CameraVideoCapturer createVideoCapturer(Context context) {
        CameraEnumerator enumerator;
        if (Camera2Enumerator.isSupported(context)) {
            enumerator = new Camera2Enumerator(context);
        } else {
            enumerator = new Camera1Enumerator();
        }
        final String[] deviceNames = enumerator.getDeviceNames();

        // The first front-facing camera that yields a capturer wins; otherwise the first listed
        // camera is used, and with no cameras at all the method throws, which start turns into a
        // fallback capturer.
        for (final String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                final CameraVideoCapturer capturer = enumerator.createCapturer(deviceName, null);
                if (capturer != null) {
                    return capturer;
                }
            }
        }

        if (deviceNames.length > 0) {
            return enumerator.createCapturer(deviceNames[0], null);
        }

        throw new RuntimeException("no camera");
    }

    public static String getMetaData(String name) {
        Context context = ContextUtils.getApplicationContext();
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A key absent from the manifest meta-data yields null, while any exception, such as
            // no meta-data bundle at all, yields the empty string.
            return appInfo.metaData.getString(name);
        } catch (Exception e) {
        }
        return "";
    }

    public void prepare() {
        HandlerThread previous = thread;
        if (thread != null) {
            // The old thread still runs its queued tasks before quitting, and the new task waits
            // for it to end, so a release's delete has run first. The new task creates a native
            // session only when none exists, so an existing one is reused.
            thread.quitSafely();
        }
        thread = new HandlerThread("VideoSession");
        thread.start();
        handler = new Handler(thread.getLooper());
        // previous is captured before the field is replaced, so the task joins the old thread
        // rather than its own.
        handler.post(() -> {
            try {
                if (previous != null) {
                    previous.join();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (nativeSession == 0) {
                nativeSession = nativeCreate();
            }
        });
    }

    public void setLocalRenderer(SurfaceViewRenderer renderer) {
        // Passing the renderer already held does nothing; a different one releases the old before
        // replacing it, and init happens later in onStart.
        if (localRenderer != renderer) {
            if (localRenderer != null) {
                localRenderer.release();
            }
            localRenderer = renderer;
        }
    }

    public void setRemoteRenderer(SurfaceViewRenderer renderer) {
        if (remoteRenderer != renderer) {
            if (remoteRenderer != null) {
                remoteRenderer.release();
            }
            remoteRenderer = renderer;
        }
    }

    public void setVideoCodec(String encoderCodec, int startBitrate, int maxBitrate) {
        handler.post(() -> nativeSetVideoCodec(nativeSession, encoderCodec, startBitrate, maxBitrate));
    }

    public void setVideoSize(int width, int height) {
        captureWidth = width;
        captureHeight = height;
    }

    public void connect(int connectType, int serverPort, String serverIp) {
        handler.post(() -> {
            // Connecting while already connected first disconnects the current session link.
            if (connected) {
                nativeDisconnect(nativeSession);
                connected = false;
            }
            nativeConnect(nativeSession, connectType, serverPort, serverIp);
            connected = true;
        });
    }

    public void disconnect() {
        handler.post(() -> {
            nativeDisconnect(nativeSession);
            connected = false;
        });
    }

    public void start() {
        // onStart runs first so the EGL context and texture helper exist before the posted task
        // hands them to the capturer.
        onStart();
        Context context = ContextUtils.getApplicationContext();
        if (videoCapturer == null) {
            try {
                // createVideoCapturer may return null when the first listed camera gives no
                // capturer, and the posted task then skips capture; an exception instead installs
                // a FakeVideoCapturer.
                videoCapturer = createVideoCapturer(context);
            } catch (Exception e) {
                videoCapturer = new FakeVideoCapturer();
                e.printStackTrace();
            }
        }
        handler.post(() -> {
            nativeStart(nativeSession, localRenderer, remoteRenderer);
            synchronized (VideoSession.this) {
                if (videoCapturer != null) {
                    videoCapturer.initialize(videoCapturerSurfaceTextureHelper, context, nativeGetJavaVideoCapturerObserver(nativeSession));
                    videoCapturer.startCapture(captureWidth, captureHeight, captureFps);
                }
            }
        });
    }

    public void stop() {
        stopCapture();
        // Capture stops on the caller's thread at once, while nativeStop waits its turn behind
        // earlier handler tasks.
        handler.post(() -> nativeStop(nativeSession));
        onStop();
    }

    public void release() {
        stopCapture();
        if (thread != null) {
            // Posted before quitSafely so the delete still runs as the thread drains its queue;
            // the handle is then reset so a later prepare creates a new one.
            handler.post(() -> {
                nativeDelete(nativeSession);
                nativeSession = 0;
            });
            thread.quitSafely();
        }
        onStop();
        // Renderers are dropped after onStop released them, so a new start only initializes
        // renderers set afterwards.
        localRenderer = null;
        remoteRenderer = null;
    }

    public void switchCamera() {
        synchronized (this) {
            // Only camera capturers can switch; a FakeVideoCapturer or no capturer makes this a
            // no-op.
            if (videoCapturer != null && videoCapturer instanceof CameraVideoCapturer) {
                CameraVideoCapturer capturer = (CameraVideoCapturer) videoCapturer;
                capturer.switchCamera(null);
            }
        }
    }

    private void onStart() {
        // A second start without stop reuses the EGL context but releases both renderers first so
        // they can be initialized again.
        if (eglBase == null) {
            eglBase = EglBase.create();
        } else {
            if (localRenderer != null) {
                localRenderer.release();
            }
            if (remoteRenderer != null) {
                remoteRenderer.release();
            }
        }
        if (localRenderer != null) {
            localRenderer.init(eglBase.getEglBaseContext(), null);
        }
        if (remoteRenderer != null) {
            remoteRenderer.init(eglBase.getEglBaseContext(), new RendererCommon.RendererEvents() {
                @Override
                public void onFirstFrameRendered() {
                    // Once a remote frame has been drawn, a fallback capturer is stopped and
                    // disposed.
                    if (videoCapturer instanceof FakeVideoCapturer) {
                        stopCapture();
                    }
                }

                @Override
                public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {

                }
            });
        }
        if (videoCapturerSurfaceTextureHelper == null) {
            videoCapturerSurfaceTextureHelper = SurfaceTextureHelper.create("VideoCapturer", eglBase.getEglBaseContext());
        }
    }

    private void onStop() {
        if (videoCapturerSurfaceTextureHelper != null) {
            videoCapturerSurfaceTextureHelper.dispose();
            videoCapturerSurfaceTextureHelper = null;
        }
        // Renderers are released only while an EGL context exists, so a second onStop finds
        // eglBase null and does nothing to them.
        if (eglBase != null) {
            if (localRenderer != null) {
                localRenderer.release();
            }
            if (remoteRenderer != null) {
                remoteRenderer.release();
            }
            eglBase.release();
            eglBase = null;
        }
    }

    private void stopCapture() {
        synchronized (this) {
            if (videoCapturer != null) {
                try {
                    // An interrupt while stopping is only printed; dispose still runs and the
                    // field is cleared so the next start builds a new capturer.
                    videoCapturer.stopCapture();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                videoCapturer.dispose();
                videoCapturer = null;
            }
        }
    }

    /**
     * Every native call except nativeCreate and setAuthInfo takes the handle that nativeCreate
     * returned.
     */
    private static native void nativeStart(long session, VideoSink local, VideoSink remote);

    private static native void nativeStop(long session);

    private static native VideoCapturer.CapturerObserver nativeGetJavaVideoCapturerObserver(long session);

    private static native void nativeDelete(long session);

    private static native long nativeCreate();

    private static native void nativeConnect(long session, int connectType, int serverPort, String serverIp);

    private static native void nativeDisconnect(long session);

    private static native void nativeSetVideoHwAccelerationOptions(long session, Object sharedContext, Object mediaCodecWrapperFactory);

    private static native void nativeSetVideoCodec(long session, String codec, int startBitrate, int maxBitrate);

    public static native void setAuthInfo(String keyId, String authInfo);
}

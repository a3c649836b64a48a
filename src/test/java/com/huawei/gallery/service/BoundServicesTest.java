/*
 * Binds to three services through their onBind binders, as a client app would, and checks each
 * answer. ShareRequestService reports to a registered ISettingsServiceCallback, and
 * HiLinkPrintService replies to the Messenger in the request's replyTo. VideoPlayGestureService
 * forwards gesture intents to a static callback. That callback is state shared between tests, so
 * tearDown unregisters it after every test.
 */
package com.huawei.gallery.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.huawei.gallery.data.HandOffHelper;
import com.huawei.hivoice.ISettingsService;
import com.huawei.hivoice.ISettingsServiceCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The services other apps bind to: the voice assistant's share request is answered with why no
 * photos could be shared, a printer's request with the photos selected (none here), and a gesture
 * of the gesture service reaches the playing video.
 */
@RunWith(RobolectricTestRunner.class)
public class BoundServicesTest {
    /**
     * This is the upper bound, 20 seconds, on waiting for the print reply.
     */
    private static final long WAIT_MS = 20000;

    private Context mContext;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        VideoPlayGestureService.unregisterGestureCallback();
    }

    @Test
    public void voiceShareRequestIsAnsweredWithTheReason() throws Exception {
        ISettingsService service = ISettingsService.Stub.asInterface(
                Robolectric.buildService(ShareRequestService.class).create().get().onBind(new Intent()));
        List<Integer> results = new ArrayList<>();
        service.registerCallback(new ISettingsServiceCallback.Stub() {
            @Override
            public void onResult(Bundle result) {
                results.add(result.getInt("handle_result"));
            }
        });
        Intent request = new Intent().putExtra("gallery_picture_share", true);

        // The first request is sent before the chat app's package is installed and the second
        // after, so the two results differ.
        service.handleEvent(request);
        PackageInfo chatApp = new PackageInfo();
        chatApp.packageName = "com.tencent.mm";
        shadowOf(mContext.getPackageManager()).installPackage(chatApp);
        service.handleEvent(request);
        // Main-looper work runs here, so any callback posted there has happened before the results
        // are compared.
        shadowOf(Looper.getMainLooper()).idle();

        // 1: the chat app is missing; 2: no photos were selected for it.
        assertEquals(List.of(1, 2), results);
    }

    @Test
    public void printRequestWithNothingSelectedIsAnsweredWithNoFiles() throws Exception {
        List<Message> replies = new ArrayList<>();
        Messenger printer = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain copies the reply because the looper recycles the original after
                // handleMessage returns.
                replies.add(Message.obtain(msg));
            }
        });
        Messenger service = new Messenger(
                Robolectric.buildService(HiLinkPrintService.class).create().get().onBind(new Intent()));
        // Viewers that earlier tests left open still answer hand-offs: a listener that comes and goes
        // leaves none, as when no screen shows a picture.
        HandOffHelper.HandOffListener gone = new HandOffHelper.HandOffListener(null) {
            @Override
            public void processSelectedImageItems(HandOffHelper.OnDataRetrievedCallback callback) {
            }

            @Override
            public List<String> getHandOffTargetPath() {
                return null;
            }

            @Override
            public void startHiLinkAnimator() {
            }
        };
        gone.resume();
        gone.destroy();
        Message request = Message.obtain(null, 4001);
        // The service sends its reply to the printer Messenger given in replyTo.
        request.replyTo = printer;
        Bundle data = new Bundle();
        // The request JSON names the client app, and the reply is expected to name this app as the
        // server.
        data.putString("dataJson", "{\"clientAppName\":\"com.example.print\"}");
        request.setData(data);

        service.send(request);
        // The loop sleeps 50 ms and idles the main looper on each pass, since the printer's
        // handler only runs when that looper is idled. It gives up after WAIT_MS.
        long end = System.currentTimeMillis() + WAIT_MS;
        while (replies.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If no reply came in time, replies.get(0) throws IndexOutOfBoundsException and the test
        // fails there.
        assertEquals(4100, replies.get(0).what);
        JSONObject reply = new JSONObject(replies.get(0).getData().getString("dataJson"));
        assertEquals(mContext.getPackageName(), reply.getString("serverAppName"));
        assertEquals(HandOffHelper.SELECT_RESPONSE_CODE_NO, reply.getInt("responseCode"));
        // With nothing selected, the reply has the 'no' response code and an empty file list.
        assertEquals(0, reply.getJSONArray("fileList").length());
    }

    @Test
    public void gestureReachesThePlayingVideo() throws Exception {
        List<String> gestures = new ArrayList<>();
        VideoPlayGestureService.registerGestureCallback(intent -> gestures.add(intent.getAction()));
        IVideoPlayGesture service = IVideoPlayGesture.Stub.asInterface(
                Robolectric.buildService(VideoPlayGestureService.class).create().get().onBind(new Intent()));

        // The binder is in-process, so the callback has already recorded the action when this call
        // returns.
        service.onGestureEvent(new Intent("pause"));
        assertEquals(List.of("pause"), gestures);
        VideoPlayGestureService.unregisterGestureCallback();
        // After unregistering, this gesture reaches no callback, so only the first action stays
        // recorded.
        service.onGestureEvent(new Intent("play"));
        assertEquals(1, gestures.size());
    }
}

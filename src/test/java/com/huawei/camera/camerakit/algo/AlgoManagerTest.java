/*
 * The test plays both device sides: an AlgoManagerInterface that reports ids and hands out a
 * CinemaGraphAlgoInterface stub, and that stub itself. AlgoManager filters the ids and wraps the
 * stub in a CinemaGraphAlgo. That wrapper forwards each call, turns the stub's int returns into
 * FPReturnCode values, and turns its callback ints into result objects on the kit's callback. The
 * calls list records what actually reached the stub, and RecordingCallback records what came back
 * out.
 */
package com.huawei.camera.camerakit.algo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.huawei.camerakit.api.AlgoManagerInterface;
import com.huawei.camerakit.api.algo.CinemaGraphAlgoCallbackInterface;
import com.huawei.camerakit.api.algo.CinemaGraphAlgoInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera kit's moving-picture algorithm as the gallery's service drives it, over a device
 * service that this test plays: only known algorithms are offered, the service's codes and
 * callbacks come back as the kit's results, and bad arguments never reach the service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlgoManagerTest {
    /**
     * The stub only records this path, so the file never has to exist.
     */
    private static final String VIDEO = "/sdcard/DCIM/Camera/VID_1.mp4";

    @Test
    public void cinemaGraphRunsThroughTheDeviceService() {
        List<String> calls = new ArrayList<>();
        // onProcess fires every callback synchronously before it returns, so all events are
        // recorded by the time preProcess returns.
        CinemaGraphAlgoInterface service = new CinemaGraphAlgoInterface() {
            @Override
            public int onProcess(String file, String outPath, CinemaGraphAlgoCallbackInterface callback) {
                calls.add("process " + file);
                callback.onTaskStart();
                // The raw ints 1, 0 and 2 sent here come back to the kit callback as the results
                // printed YES, NO and DELETE_CLOSED in the assertion below.
                callback.onCinemaGraphEntryDone(1);
                callback.onLoopVideoEntryDone(0);
                callback.onCinemaGraphDone(outPath + "/cg.mp4");
                callback.onTaskDelete(2);
                // The kit turns this 3 into FPReturnCode_IN_TASKQUEUE, as the first preProcess
                // assertion expects.
                return 3;
            }

            @Override
            public int getEditableArea(String file, String outPath, EditableAreas areas,
                    CinemaGraphAlgoCallbackInterface callback) {
                // Fills the areas object the kit passes in, and the pair {10, 20} comes back as a
                // point whose y is 20, so each inner array is read as x then y.
                areas.setNumAreas(1);
                areas.setWidth(640);
                areas.setHeight(480);
                areas.setAreaPoint(new int[][] {{10, 20}});
                return 0;
            }

            @Override
            public int onEdit(String file, EditableAreas selectedArea) {
                // Records the y of the first point, which shows that the areas passed to onEdit
                // are the ones getEditableArea filled.
                calls.add("edit " + selectedArea.getAreaPoint()[0][1]);
                return 7;
            }

            @Override
            public int onEditDestroy(String file) {
                return 1;
            }
        };
        AlgoManager manager = new AlgoManager(new AlgoManagerInterface() {
            @Override
            public boolean isAlgoSupported(int algoId) {
                // Only the cinema graph id is supported here, while getSupportedAlgos also lists
                // 99, which the kit has to drop.
                return algoId == Algo.AlgoId.CINEMA_GRAPH_ALGO;
            }

            @Override
            public int[] getSupportedAlgos() {
                return new int[] {Algo.AlgoId.CINEMA_GRAPH_ALGO, 99};
            }

            @Override
            public Object createAlgo(int algoId) {
                // Every id gets the same stub.
                return service;
            }
        });

        // An id the kit does not know is not offered.
        assertEquals(1, manager.getSupportedAlgos().size());
        // The offered entry is the kit-side Algo.CINEMA_GRAPH constant, not the raw id.
        assertEquals(Algo.CINEMA_GRAPH, manager.getSupportedAlgos().get(0));
        assertTrue(manager.isAlgoSupported(Algo.CINEMA_GRAPH));
        CinemaGraphAlgo algo = manager.createAlgo(Algo.CINEMA_GRAPH);

        RecordingCallback callback = new RecordingCallback();
        assertEquals(CinemaGraphAlgo.FPReturnCode.FPReturnCode_IN_TASKQUEUE, algo.preProcess(VIDEO, "/out", callback));
        assertEquals("[start, cinemagraph YES, loop NO, done /out/cg.mp4, delete DELETE_CLOSED]",
                callback.events.toString());
        // A null output path fails without reaching the stub, because calls holds only one process
        // entry at the end.
        assertEquals(CinemaGraphAlgo.FPReturnCode.FPReturnCode_FAIL, algo.preProcess(VIDEO, null, callback));

        CinemaGraphAlgo.EditableAreas areas = algo.getEditableAreaAfterProcessed(VIDEO, "/out", callback);
        assertEquals(640, areas.getWidth());
        assertEquals(20, areas.getAreaPoint()[0].y);
        // A code the kit does not know is a failure.
        assertEquals(CinemaGraphAlgo.FPReturnCode.FPReturnCode_FAIL, algo.editOnSelectedArea(VIDEO, areas));
        // getEditableArea records nothing, so the list holds only the successful process and the
        // edit.
        assertEquals("[process " + VIDEO + ", edit 20]", calls.toString());
        // A null file yields null instead of an areas object.
        assertNull(algo.getEditableAreaAfterProcessed(null, "/out", callback));
    }

    /**
     * Turns each kit callback into a line of text so that the whole sequence compares as one
     * string. The stub never fires a loop-video-done callback, so no "loop done" line appears.
     */
    private static class RecordingCallback extends CinemaGraphAlgoCallback {
        private final List<String> events = new ArrayList<>();

        @Override
        public void onLoopVideoDone(LoopVideoResult result) {
            events.add("loop done " + result.getFile());
        }

        @Override
        public void onLoopVideoEntryDone(LoopVideoEntryResult result) {
            // Relies on the result's toString, which prints YES or NO in the assertion above.
            events.add("loop " + result);
        }

        @Override
        public void onCinemaGraphDone(CinemaGraphResult result) {
            events.add("done " + result.getFile());
        }

        @Override
        public void onCinemaGraphEntryDone(CinemaGraphEntryResult result) {
            events.add("cinemagraph " + result);
        }

        @Override
        public void onTaskStart() {
            events.add("start");
        }

        @Override
        public void onTaskDelete(TaskDeleteResult result) {
            events.add("delete " + result);
        }
    }
}

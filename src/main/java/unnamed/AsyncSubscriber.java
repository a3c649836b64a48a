/*
 * Each subscriber in this group registers an onEvent method on a GreenRobot EventBus, and the
 * shared dispatch keeps only messages with an added action and converts them for the receiver.
 */
package unnamed;

import com.huawei.hvi.ability.component.eventbus.IEventMessageReceiver;
import com.huawei.hvi.foundation.message.eventbus.EventMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Delivers matching messages on a new pool thread.
 */
public class AsyncSubscriber extends EventBusSubscriber {
    public AsyncSubscriber(EventBus eventBus, IEventMessageReceiver receiver) {
        super(eventBus, receiver);
    }

    /**
     * In ASYNC mode the bus runs each call on its executor, apart from the posting thread, so the
     * poster never waits for the receiver.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(EventMessage message) {
        dispatch(message);
    }
}

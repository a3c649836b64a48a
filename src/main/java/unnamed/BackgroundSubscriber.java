/*
 * Bridges the bus to the receiver through dispatch, which checks the action and converts the
 * message.
 */
package unnamed;

import com.huawei.hvi.ability.component.eventbus.IEventMessageReceiver;
import com.huawei.hvi.foundation.message.eventbus.EventMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Delivers matching messages on a background thread.
 */
public class BackgroundSubscriber extends EventBusSubscriber {
    public BackgroundSubscriber(EventBus eventBus, IEventMessageReceiver receiver) {
        super(eventBus, receiver);
    }

    /**
     * In BACKGROUND mode, a post from a worker thread runs right there, and a post from the main
     * thread is queued to the bus's single background thread, in order.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(EventMessage message) {
        dispatch(message);
    }
}

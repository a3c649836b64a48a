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
 * Delivers matching messages on the main thread.
 */
public class DefaultSubscriber extends EventBusSubscriber {
    public DefaultSubscriber(EventBus eventBus, IEventMessageReceiver receiver) {
        super(eventBus, receiver);
    }

    /**
     * In MAIN mode, a post made on the main thread calls the receiver at once and blocks the
     * poster, and other posts are queued to the main looper.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage message) {
        dispatch(message);
    }
}

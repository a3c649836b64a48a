package unnamed;

import com.huawei.hvi.ability.component.eventbus.EventMessage;
import com.huawei.hvi.ability.component.eventbus.IEventMessageReceiver;
import com.huawei.hvi.ability.component.eventbus.Subscriber;

import org.greenrobot.eventbus.EventBus;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Registers on an event bus and hands the messages whose action was added to the receiver, in
 * the old EventMessage type. Subclasses choose the thread the receiver runs on.
 */
abstract class EventBusSubscriber implements Subscriber {
    private final EventBus eventBus;

    private final IEventMessageReceiver receiver;

    private final Set<String> actions = new CopyOnWriteArraySet<>();

    EventBusSubscriber(EventBus eventBus, IEventMessageReceiver receiver) {
        this.eventBus = eventBus;
        this.receiver = receiver;
    }

    @Override
    public Subscriber addAction(String action) {
        actions.add(action);
        return this;
    }

    @Override
    public Subscriber register() {
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
        return this;
    }

    @Override
    public void unregister() {
        eventBus.unregister(this);
    }

    final void dispatch(com.huawei.hvi.foundation.message.eventbus.EventMessage message) {
        if (message == null || receiver == null || !actions.contains(message.getAction())) {
            return;
        }
        receiver.onEventMessageReceive(new EventMessage(message.getAction(), message.getExtras()));
    }
}

/*
 * Task factory built around one ExecutorService supplied at construction. Holders and task groups
 * get this factory as a back-reference. Only groups receive the executor, while single tasks carry
 * just their work, deadline, priority and group handle.
 */
package unnamed;

import java.util.concurrent.ExecutorService;

/**
 * 这个Factory提供了对具体java实现层面Executor异步的封装。
 * ExecutorService是java并发相关的实现接口
 */
public class ExecutorTaskFactory implements TaskFactory {
    private ExecutorService executor;

    public ExecutorTaskFactory(ExecutorService executor) {
        this.executor = executor;
    }

    @Override
    public FrameSource createHolder() {
        return new AsyncTaskManager(this);
    }

    @Override
    public AsyncTaskGroupHandle newTaskGroup(long deadline, String priority, FrameSeekable listener) {
        return new AsyncTaskGroup(deadline, priority, this.executor, listener, this);
    }

    @Override
    public ManagedAsyncTask newTask(Runnable work, long deadline, String priority, AsyncTaskGroupHandle list) {
        return new AsyncTaskItem(work, deadline, priority, list);
    }
}

package com.huawei.huava.util;

/**
 * 分批处理的帮助类，如果数据量大时需要按一定数量分批处理的可以用此帮助类
 */
public class BatchOperationUtil {

    private BatchOperationUtil() {
        // desc : default construct method
    }

    /**
     * 调用者实现的自定义接口
     */
    @FunctionalInterface
    public interface BatchDealInterface {
        void dealOperation(int compassIndex, int currentIndex);
    }

    /**
     * 模拟for循环的分批处理操作
     * 若要进行for(int i=0;i<10;i++),可以调用for(int i=0;;;)
     * @param batchDealer 自定义的接口
     * @param total 计数循环的最大值 loop中为10
     * @param epSize 分批处理时的数量
     */
    public static void dealBatchOperation(BatchDealInterface batchDealer, final int total, final int epSize) {
        // Example: total 10, epSize 4 gives portion 2, calls (0,4) and (4,8), then the remainder
        // (8,10). epSize must not be 0, since the division would throw.
        int portion = total / epSize;
        for (int i = 0; i < portion; i++) {
            batchDealer.dealOperation((i * epSize), ((i + 1) * epSize));
        }
        final int finalIndex = portion * epSize;
        if (total > finalIndex) {
            batchDealer.dealOperation(finalIndex, total);
        }
    }
}

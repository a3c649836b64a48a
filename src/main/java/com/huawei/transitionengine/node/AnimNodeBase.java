/*
 * Holds the timing and animation creators shared by every animation node. Duration, delay and
 * interpolator start at the class defaults and change through fluent setters that return the
 * subclass type T, so calls can be chained. Each creator added is also registered by its animation
 * type in an AnimTypeInfo; the creator list and that type info stay in step only when creators are
 * added through addAnimCreator.
 */
package com.huawei.transitionengine.node;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.huawei.transitionengine.anim.AnimCreator;

import java.util.ArrayList;
import java.util.List;

/**
 * 动画的属性节点
 */
public abstract class AnimNodeBase<T extends AnimNodeBase> {
    public static final int DEFAULT_DURATION = 400;
    public static final int DEFAULT_DELAY = 0;
    public static final Interpolator DEFAULT_INTERPOLATOR = new LinearInterpolator();
    /**
     * Marker for ids and indexes that were never assigned; ShareAnimNode starts all its int fields
     * at this value.
     */
    public static final int NOT_SET = -1;
    private List<AnimCreator> animCreatorList = new ArrayList<>();
    private AnimTypeInfo animTypeInfo;
    private long durationTime;
    private long delayTime;
    private Interpolator nodeInterpolator;

    /**
     * 默认构造函数
     */
    public AnimNodeBase() {
        // Defaults go through the setters and pass their non-negative and non-null checks, so the
        // fields start at 400 ms, 0 ms and a linear interpolator.
        duration(DEFAULT_DURATION);
        delay(DEFAULT_DELAY);
        interpolator(DEFAULT_INTERPOLATOR);
        animTypeInfo = new AnimTypeInfo();
    }

    /**
     * 判断节点是否是空节点
     *
     * @return 节点是空对象是返回true，否则返回false
     */
    public boolean isNodeEmpty() {
        // The base node always reports itself empty; subclasses that describe real targets
        // override this.
        return true;
    }

    /**
     * 获取节点动画持续时长，默认返回AnimNodeBase.DEFAULT_DURATION
     *
     * @return 节点持续时长（ms）
     */
    public long duration() {
        return durationTime;
    }

    /**
     * 设置节点动画持续时长，负值会被忽略
     *
     * @param durationTime 节点动画持续时长
     * @return AnimNodeBase的子类对象
     */
    public T duration(long durationTime) {
        if (durationTime >= 0) {
            this.durationTime = durationTime;
        }
        // The unchecked cast lets setters chain without casting; it is correct when a subclass
        // passes its own type as T, as ShareAnimNode does.
        return (T) this;
    }

    /**
     * 获取节点动画延迟时长，默认返回AnimNodeBase.DEFAULT_DELAY
     *
     * @return 节点延迟时长（ms）
     */
    public long delay() {
        return delayTime;
    }

    /**
     * 设置节点动画延迟时长，负值会被忽略
     *
     * @param delay 节点动画延迟时长（ms）
     * @return AnimNodeBase的子类对象
     */
    public T delay(long delay) {
        if (delay >= 0) {
            delayTime = delay;
        }
        return (T) this;
    }

    /**
     * 获取节点动画插值器
     *
     * @return 动画插值器
     */
    public Interpolator interpolator() {
        return nodeInterpolator;
    }

    /**
     * 设置节点动画插值器
     *
     * @param interpolator 动画插值器
     * @return AnimNodeBase的子类对象
     */
    public T interpolator(Interpolator interpolator) {
        if (interpolator != null) {
            nodeInterpolator = interpolator;
        }
        return (T) this;
    }

    /**
     * 获取节点动画生成器列表
     *
     * @return 动画生成器列表
     */
    public List<AnimCreator> getAnimCreatorList() {
        // Returns the node's own list, not a copy; adding to it directly skips the AnimTypeInfo
        // update done in addAnimCreator.
        return animCreatorList;
    }

    /**
     * 向节点添加AnimCreater对象
     *
     * @param animCreator AnimCreator对象
     * @return AnimNodeBase
     */
    public T addAnimCreator(AnimCreator animCreator) {
        // A null creator is dropped silently and the node is returned unchanged.
        if(animCreator!=null){
            animCreatorList.add(animCreator);
            animTypeInfo.addAnimType(animCreator.getAnimType());
        }

        return (T) this;
    }

    /**
     * 节点是否有AnimCreator添加
     *
     * @return 如果没有AnimCreator添加返回true，否则返回false
     */
    public boolean isAnimEmpty() {
        return animCreatorList.isEmpty();
    }

    /**
     * 获取动画节点的动画类型信息
     *
     * @return 动画节点的动画类型信息
     */
    public AnimTypeInfo getAnimTypeInfo() {
        return animTypeInfo;
    }
}

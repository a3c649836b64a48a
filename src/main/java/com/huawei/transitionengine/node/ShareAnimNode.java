/*
 * Describes the two ends of a shared-element animation: the view it leaves from and the view it
 * arrives at. Each end can be given in one of three ways: a direct View, a view id, or a parent
 * group (as a ViewGroup or an id) plus a child index. Lookups resolve an end in that order of
 * preference, using a FuncGetView that searches a caller-supplied Activity or ViewGroup for an id.
 * reverse swaps every from field with its to field, and isNodeEmpty reports whether neither end
 * has been described.
 */
package com.huawei.transitionengine.node;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.transitionengine.utils.Utils;

import java.util.Optional;

/**
 * 动画共享的属性节点
 */
public class ShareAnimNode extends AnimNodeBase<ShareAnimNode> {
    private static final String TAG = "TransitionEngine";
    /**
     * The from end. The int fields start at NOT_SET and the view fields at null until a setter
     * assigns them.
     */
    private int idOfFrom = NOT_SET;
    private int idOfFromGroup = NOT_SET;
    private int indexOfFromGroupChild = NOT_SET;
    private View viewOfFrom;
    /**
     * The to end, described the same three ways as the from end.
     */
    private int dstId = NOT_SET;
    private int idOfToGroup = NOT_SET;
    private int indexOfToGroupChild = NOT_SET;
    private View dstView;
    private ViewGroup viewOfFromGroup;
    private ViewGroup viewOfToGroup;

    /**
     * Private, so nodes are built through create().
     */
    private ShareAnimNode() {
    }

    /**
     * 创建ShareAnimNode
     *
     * @return ShareAnimNode
     */
    public static ShareAnimNode create() {
        // A new node carries the base defaults: 400 ms duration, no delay and a linear
        // interpolator.
        return new ShareAnimNode();
    }

    /**
     * 判断ShareAnimNode是否是空节点
     *
     * @return 空节点返回true，否则返回false
     */
    @Override
    public boolean isNodeEmpty() {
        // A group description counts only if it has a group (id or view) and a child index. For
        // example, fromGroupId(5) without fromGroupChildIndex leaves the from side empty unless
        // fromId or fromView is set.
        boolean isFromGroupIdInvalid = (idOfFromGroup == NOT_SET && viewOfFromGroup == null)
                || indexOfFromGroupChild == NOT_SET;
        boolean isFromEmpty = (idOfFrom == NOT_SET && isFromGroupIdInvalid && viewOfFrom == null);

        boolean isToGroupIdInvalid = (idOfToGroup == NOT_SET && viewOfToGroup == null)
                || indexOfToGroupChild == NOT_SET;
        boolean isToEmpty = (dstId == NOT_SET && isToGroupIdInvalid && dstView == null);
        // True only when both ends are undescribed, so a node with just a from view is not empty.
        // These checks compare with NOT_SET, while the lookups use Utils.isIdValid.
        return isFromEmpty && isToEmpty;
    }

    /**
     * 获取ShareAnimNode的出发节点的view ID
     *
     * @return view ID
     */
    public int fromId() {
        return idOfFrom;
    }

    /**
     * 设置ShareAnimNode的出发节点的view ID
     *
     * @param id 出发节点的view ID
     * @return ShareAnimNode对象
     */
    public ShareAnimNode fromId(int id) {
        // Any int is stored here, including NOT_SET; whether it is usable is judged later, at
        // lookup time.
        idOfFrom = id;
        return this;
    }

    /**
     * 获取ShareAnimNode的到达节点的view ID
     *
     * @return view ID
     */
    public int toId() {
        return dstId;
    }

    /**
     * 设置ShareAnimNode的到达节点的view ID
     *
     * @param dstId 到达节点的view ID
     * @return ShareAnimNode对象
     */
    public ShareAnimNode toId(int dstId) {
        this.dstId = dstId;
        return this;
    }

    /**
     * 获取ShareAnimNode的出发节点的view父控件ID
     *
     * @return view父控件ID
     */
    public int fromGroupId() {
        return idOfFromGroup;
    }

    /**
     * 设置ShareAnimNode的出发节点的view父控件ID
     *
     * @param idOfFromGroup 出发节点的view父控件ID
     * @return ShareAnimNode对象
     */
    public ShareAnimNode fromGroupId(int idOfFromGroup) {
        this.idOfFromGroup = idOfFromGroup;
        return this;
    }

    /**
     * 获取ShareAnimNode的出发节点的view在父控件中的索引
     *
     * @return 出发节点的view所在父控件中的索引
     */
    public int fromGroupChildIndex() {
        return indexOfFromGroupChild;
    }

    /**
     * 设置ShareAnimNode的出发节点的view在父控件中的索引
     *
     * @param indexOfFromGroupChild 出发节点的view在父控件中的索引
     * @return ShareAnimNode对象
     */
    public ShareAnimNode fromGroupChildIndex(int indexOfFromGroupChild) {
        this.indexOfFromGroupChild = indexOfFromGroupChild;
        return this;
    }

    /**
     * 获取ShareAnimNode的到达节点的view父控件ID
     *
     * @return view父控件ID
     */
    public int toGroupId() {
        return idOfToGroup;
    }

    /**
     * 设置ShareAnimNode的到达节点的view父控件ID
     *
     * @param idOfToGroup 到达节点的view父控件ID
     * @return ShareAnimNode对象
     */
    public ShareAnimNode toGroupId(int idOfToGroup) {
        this.idOfToGroup = idOfToGroup;
        return this;
    }

    /**
     * 获取ShareAnimNode的到达节点的view在父控件中的索引
     *
     * @return 到达节点的view所在父控件中的索引
     */
    public int toGroupChildIndex() {
        return indexOfToGroupChild;
    }

    /**
     * 设置ShareAnimNode的到达节点的view在父控件中的索引
     *
     * @param indexOfToGroupChild 到达节点的view在父控件中的索引
     * @return ShareAnimNode对象
     */
    public ShareAnimNode toGroupChildIndex(int indexOfToGroupChild) {
        this.indexOfToGroupChild = indexOfToGroupChild;
        return this;
    }

    /**
     * 获取ShareAnimNode的出发节点的view对象
     *
     * @return view对象
     */
    public View fromView() {
        return viewOfFrom;
    }

    /**
     * 设置ShareAnimNode的出发节点的view对象
     *
     * @param v 出发节点的view对象
     * @return ShareAnimNode对象
     */
    public ShareAnimNode fromView(View v) {
        viewOfFrom = v;
        return this;
    }

    /**
     * 获取ShareAnimNode的到达节点的view对象
     *
     * @return view对象
     */
    public View toView() {
        return dstView;
    }

    /**
     * 设置ShareAnimNode的到达节点的view对象
     *
     * @param view 到达节点的view对象
     * @return ShareAnimNode对象
     */
    public ShareAnimNode toView(View view) {
        dstView = view;
        return this;
    }

    /**
     * 获取ShareAnimNode的出发节点的view的父控件对象
     *
     * @return 出发节点的view的父控件对象
     */
    public ViewGroup fromGroupView() {
        return viewOfFromGroup;
    }

    /**
     * 设置ShareAnimNode的出发节点的view的父控件对象
     *
     * @param viewGroup 出发节点的view的父控件对象
     * @return ShareAnimNode对象
     */
    public ShareAnimNode fromGroupView(ViewGroup viewGroup) {
        viewOfFromGroup = viewGroup;
        return this;
    }

    /**
     * 获取ShareAnimNode的到达节点的view的父控件对象
     *
     * @return 到达节点的view的父控件对象
     */
    public ViewGroup toGroupView() {
        return viewOfToGroup;
    }

    /**
     * 设置ShareAnimNode的到达节点的view的父控件对象
     *
     * @param viewGroup 到达节点的view的父控件对象
     * @return ShareAnimNode对象
     */
    public ShareAnimNode toGroupView(ViewGroup viewGroup) {
        viewOfToGroup = viewGroup;
        return this;
    }

    /**
     * 反转ShareAnimNode的出发节点和到达节点
     *
     * @return ShareAnimNode对象
     */
    public ShareAnimNode reverse() {
        // The from values are saved first because each from setter in the chain overwrites them
        // before the matching to setter runs. Timing, interpolator and creators are left as they
        // are.
        int temp1 = fromId();
        int temp2 = fromGroupId();
        int temp3 = fromGroupChildIndex();
        View temp4 = fromView();
        ViewGroup temp5 = fromGroupView();
        fromId(toId()).toId(temp1).fromGroupId(toGroupId()).toGroupId(temp2)
                .fromGroupChildIndex(toGroupChildIndex()).toGroupChildIndex(temp3)
                .fromView(toView()).toView(temp4).fromGroupView(toGroupView()).toGroupView(temp5);
        return this;
    }

    /**
     * 判断ShareAnimNode的出发节点的view的父控件信息是否是有效的
     *
     * @return 节点父控件是有效的返回true，否则返回false
     */
    public boolean isFromGroupValid() {
        // Needs a group (the ViewGroup or a valid id) and a valid child index. getFromViewInternal
        // checks this before it falls back to the group path.
        return (viewOfFromGroup != null || Utils.isIdValid(idOfFromGroup))
                && Utils.isIdValid(indexOfFromGroupChild);
    }

    /**
     * 判断ShareAnimNode的到达节点的view的父控件信息是否是有效的
     *
     * @return 节点父控件是有效的返回true，否则返回false
     */
    public boolean isToGroupValid() {
        return (viewOfToGroup != null || Utils.isIdValid(idOfToGroup))
                && Utils.isIdValid(indexOfToGroupChild);
    }

    /**
     * 获取ShareAnimNode的出发节点的view，activity指定view id的查找范围
     *
     * @param activity 指定查找范围，为null时按id查找返回空
     * @return 出发节点的view
     */
    public Optional<View> getFromView(Activity activity) {
        return getFromViewInternal(new FuncGetView() {
            @Override
            public Optional<View> getView(int id) {
                // With no Activity, no id can be searched, so every id-based path yields empty; a
                // directly set view is still returned.
                if (activity == null) {
                    return Optional.empty();
                }

                // A missing id makes findViewById return null, which ofNullable turns into an
                // empty result.
                return Optional.ofNullable(activity.findViewById(id));
            }
        });
    }

    /**
     * 获取ShareAnimNode的出发节点的view，viewGroup指定view id的查找范围
     *
     * @param viewGroup 指定查找范围，为null时按id查找返回空
     * @return 出发节点的view
     */
    public Optional<View> getFromView(ViewGroup viewGroup) {
        return getFromViewInternal(new FuncGetView() {
            @Override
            public Optional<View> getView(int id) {
                if (viewGroup == null) {
                    return Optional.empty();
                }
                return Optional.ofNullable(viewGroup.findViewById(id));
            }
        });
    }

    /**
     * 获取ShareAnimNode的到达节点的view，activity指定view id的查找范围
     *
     * @param activity 指定查找范围，为null时按id查找返回空
     * @return 到达节点的view
     */
    public Optional<View> getToView(Activity activity) {
        return getToViewInternal(new FuncGetView() {
            @Override
            public Optional<View> getView(int id) {
                if (activity == null) {
                    return Optional.empty();
                }
                return Optional.ofNullable(activity.findViewById(id));
            }
        });
    }

    /**
     * 获取ShareAnimNode的到达节点的view，viewGroup指定view id的查找范围
     *
     * @param viewGroup 指定查找范围，为null时按id查找返回空
     * @return 到达节点的view
     */
    public Optional<View> getToView(ViewGroup viewGroup) {
        return getToViewInternal(new FuncGetView() {
            @Override
            public Optional<View> getView(int id) {
                if (viewGroup == null) {
                    // Unlike the other scopes, this lookup logs both a missing container and each
                    // id it searches.
                    Log.e(TAG, "getToView container is null. resId: " + id);
                    return Optional.empty();
                }
                Log.d(TAG, " getView resId: " + id);
                return Optional.ofNullable(viewGroup.findViewById(id));
            }
        });
    }

    /**
     * 获取节点的出发节点的view的父空间，activity指定view id的查找范围
     *
     * @param activity 指定查找范围，为null时按id查找返回空
     * @return 出发节点的view的父控件
     */
    public Optional<View> getFromGroupView(Activity activity) {
        return getFromGroupViewInternal(new FuncGetView() {
            @Override
            public Optional<View> getView(int id) {
                if (activity == null) {
                    return Optional.empty();
                }
                return Optional.ofNullable(activity.findViewById(id));
            }
        });
    }

    /**
     * 获取节点的出发节点的view的父空间，viewGroup指定view id的查找范围
     *
     * @param viewGroup 指定查找范围，为null时按id查找返回空
     * @return 出发节点的view的父控件
     */
    public Optional<View> getFromGroupView(ViewGroup viewGroup) {
        return getFromGroupViewInternal(new FuncGetView() {
            @Override
            public Optional<View> getView(int id) {
                if (viewGroup == null) {
                    return Optional.empty();
                }
                return Optional.ofNullable(viewGroup.findViewById(id));
            }
        });
    }

    /**
     * 获取节点的到达节点的view的父空间，activity指定view id的查找范围
     *
     * @param activity 指定查找范围，为null时按id查找返回空
     * @return 到达节点的view的父控件
     */
    public Optional<View> getToGroupView(Activity activity) {
        return getToGroupViewInternal(new FuncGetView() {
            @Override
            public Optional<View> getView(int id) {
                if (activity == null) {
                    return Optional.empty();
                }
                return Optional.ofNullable(activity.findViewById(id));
            }
        });
    }

    /**
     * 获取节点的到达节点的view的父空间，viewGroup指定view id的查找范围
     *
     * @param viewGroup 指定查找范围，为null时按id查找返回空
     * @return 到达节点的view的父控件
     */
    public Optional<View> getToGroupView(ViewGroup viewGroup) {
        return getToGroupViewInternal(new FuncGetView() {
            @Override
            public Optional<View> getView(int id) {
                if (viewGroup == null) {
                    return Optional.empty();
                }
                return Optional.ofNullable(viewGroup.findViewById(id));
            }
        });
    }

    /**
     * Resolves the from view by precedence: a set view wins, then a valid id, then the group's
     * child at the saved index. When the id is valid, its lookup result is returned even if empty,
     * and the group description is not tried.
     */
    private Optional<View> getFromViewInternal(FuncGetView funcGetView) {
        if (viewOfFrom != null) {
            return Optional.of(viewOfFrom);
        }
        if (Utils.isIdValid(idOfFrom)) {
            return funcGetView.getView(idOfFrom);
        }
        if (!isFromGroupValid()) {
            return Optional.empty();
        }

        // Activity.findViewById yields a plain View, so containers that are not ViewGroups are
        // filtered out. getChildAt returns null for an index outside the children, and map turns
        // that into an empty Optional.
        return getFromGroupViewInternal(funcGetView)
                .filter(container -> container instanceof ViewGroup)
                .map(container -> ((ViewGroup) container).getChildAt(indexOfFromGroupChild));
    }

    /**
     * Same precedence as the from side: view, then id, then the child at indexOfToGroupChild
     * inside the to group.
     */
    private Optional<View> getToViewInternal(FuncGetView funcGetView) {
        if (dstView != null) {
            return Optional.of(dstView);
        }

        if (Utils.isIdValid(dstId)) {
            Log.d(TAG, "getToViewInternal: " + dstId);
            return funcGetView.getView(dstId);
        }

        if (!isToGroupValid()) {
            return Optional.empty();
        }

        return getToGroupViewInternal(funcGetView)
                .filter(container -> container instanceof ViewGroup)
                .map(container -> ((ViewGroup) container).getChildAt(indexOfToGroupChild));
    }

    /**
     * A set group view is used as is. Otherwise the id goes to the lookup without a check of its
     * own; getFromViewInternal checks it first through isFromGroupValid, but the public
     * getFromGroupView passes even a NOT_SET id straight to the lookup.
     */
    private Optional<View> getFromGroupViewInternal(FuncGetView funcGetView) {
        if (viewOfFromGroup != null) {
            return Optional.of(viewOfFromGroup);
        }

        return funcGetView.getView(idOfFromGroup);
    }

    /**
     * Mirror of the from-group lookup, reading the to group's view and id.
     */
    private Optional<View> getToGroupViewInternal(FuncGetView funcGetView) {
        if (viewOfToGroup != null) {
            return Optional.of(viewOfToGroup);
        }

        return funcGetView.getView(idOfToGroup);
    }

    /**
     * Maps an id to a view inside a scope captured by the anonymous implementations above. A null
     * scope gives an empty result rather than an exception.
     */
    interface FuncGetView {
        Optional<View> getView(int id);
    }
}

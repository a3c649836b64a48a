package com.huawei.transitionengine.node;

import android.view.View;
import android.view.ViewGroup;

import com.huawei.transitionengine.utils.Utils;

import java.util.Optional;

/**
 * Node of an enter or exit transition: names its target views by a view, a view id, or a group
 * (container view or id) with a child index; an unset index means every child of the group.
 */
public class ExitEnterAnimNode extends AnimNodeBase<ExitEnterAnimNode> {
    private int viewId = NOT_SET;
    private int groupViewId = NOT_SET;
    private int childIndex = NOT_SET;
    private View targetView;
    private ViewGroup groupView;

    @Override
    public boolean isNodeEmpty() {
        return targetView == null && !Utils.isIdValid(viewId) && !isGroupValid();
    }

    /**
     * @return id of the target view
     */
    public int id() {
        return viewId;
    }

    /**
     * @return id of the group container
     */
    public int groupId() {
        return groupViewId;
    }

    /**
     * @return index of the target child in the group
     */
    public int groupChildIndex() {
        return childIndex;
    }

    /**
     * @return the target view
     */
    public View view() {
        return targetView;
    }

    /**
     * A group is given as a container view or a valid container id.
     *
     * @return true when the node names a group
     */
    public boolean isGroupValid() {
        return groupView != null || Utils.isIdValid(groupViewId);
    }

    /**
     * The group container: the view given, else the view with the group id in container.
     *
     * @param container where to look the id up
     * @return the group container
     */
    public Optional<View> getGroupView(ViewGroup container) {
        if (groupView != null) {
            return Optional.of(groupView);
        }
        if (container == null || !Utils.isIdValid(groupViewId)) {
            return Optional.empty();
        }
        return Optional.ofNullable(container.findViewById(groupViewId));
    }

    /**
     * Whether the view is a target of this node: the node's view, a view with the node's id, or a
     * child of the node's group (the child at the index when one is set).
     *
     * @param view view to test
     * @return true for a target
     */
    public boolean isViewMatched(View view) {
        if (view == null) {
            return false;
        }
        if (targetView != null) {
            return targetView == view;
        }
        if (isGroupValid()) {
            if (!(view.getParent() instanceof ViewGroup)) {
                return false;
            }
            ViewGroup parent = (ViewGroup) view.getParent();
            boolean isGroup = groupView != null ? groupView == parent : parent.getId() == groupViewId;
            if (!isGroup) {
                return false;
            }
            return !Utils.isIdValid(childIndex) || parent.indexOfChild(view) == childIndex;
        }
        return Utils.isIdValid(viewId) && view.getId() == viewId;
    }
}

/*
 * Holds an action string plus a Bundle of extras and exposes typed accessors over it. Every getter
 * reads through SafeBundleUtils, passing the caller's default where the getter takes one. Every
 * putExtra writes into the current bundle and returns this so calls can chain. putExtras and the
 * two-argument constructor store the given bundle reference rather than copying its entries, so a
 * null bundle passed there makes later put calls throw NullPointerException.
 */
package com.huawei.hvi.ability.component.eventbus;

import android.os.Bundle;
import android.os.Parcelable;

import com.huawei.hvi.ability.util.StringUtils;
import com.huawei.hvi.foundation.utils.SafeBundleUtils;

import java.io.Serializable;

/**
 * 消息实体
 *
 * @deprecated Replaced By "com.huawei.hvi.foundation.message.eventbus.EventMessage"
 */
@Deprecated
public class EventMessage {

    /**
     * 事件动作
     */
    private String action;

    /**
     * 消息内容
     */
    private Bundle bundle;


    /**
     * 默认构造函数
     */
    public EventMessage() {

        // Starts with an empty bundle so putExtra works at once; action stays null until setAction
        // is called.
        bundle = new Bundle();
    }


    public EventMessage(final String action) {

        bundle = new Bundle();
        this.action = action;
    }

    public EventMessage(final String action, final Bundle bundle) {

        // Keeps the caller's Bundle object itself, so later puts on this message are visible
        // through the caller's reference and the other way round.
        this.bundle = bundle;
        this.action = action;
    }


    /**
     * 是否匹配事件
     *
     * @param action 事件动作
     * @return 是否匹配
     */
    public boolean isMatch(final String action) {

        // A null query is rejected before StringUtils.isEqual is reached, so even a message whose
        // own action is null never matches a null query.
        if (action == null) {
            return false;
        }
        return StringUtils.isEqual(this.action, action);
    }

    /**
     * 设置动作
     *
     * @param action 动作
     * @return 执行结果
     */
    public EventMessage setAction(final String action) {

        this.action = action;
        // Returning this lets the call chain, e.g. new EventMessage().setAction(a).putExtra(k, 1).
        return this;
    }

    /**
     * 得到事件类型
     *
     * @return 事件类型
     */
    public String getAction() {

        return action;
    }

    public boolean getBooleanExtra(final String key, final boolean defaultValue) {

        // Reads go through SafeBundleUtils with the caller's default rather than calling the
        // bundle's own getters.
        return SafeBundleUtils.getBoolean(bundle, key, defaultValue);
    }

    public byte getByteExtra(final String key, final byte defaultValue) {

        return SafeBundleUtils.getByte(bundle, key, defaultValue);
    }

    public short getShortExtra(final String key, final short defaultValue) {

        return SafeBundleUtils.getShort(bundle, key, defaultValue);
    }

    public char getCharExtra(final String key, final char defaultValue) {

        return SafeBundleUtils.getChar(bundle, key, defaultValue);
    }

    public int getIntExtra(final String key, final int defaultValue) {

        return SafeBundleUtils.getInt(bundle, key, defaultValue);
    }

    public long getLongExtra(final String key, final long defaultValue) {

        return SafeBundleUtils.getLong(bundle, key, defaultValue);
    }

    public float getFloatExtra(final String key, final float defaultValue) {

        return SafeBundleUtils.getFloat(bundle, key, defaultValue);
    }

    public double getDoubleExtra(final String key, final double defaultValue) {

        return SafeBundleUtils.getDouble(bundle, key, defaultValue);
    }

    public String getStringExtra(final String key) {

        // Unlike the primitive getters, this takes no default from the caller; null is passed as
        // the fallback.
        return SafeBundleUtils.getString(bundle, key, null);
    }

    public CharSequence getCharSequenceExtra(final String key) {

        return SafeBundleUtils.getCharSequence(bundle, key);
    }

    public <T extends Parcelable> T getParcelableExtra(final String key) {

        // T is picked by the caller's assignment target; nothing here checks it against the type
        // actually stored under key.
        return SafeBundleUtils.getParcelable(bundle, key);
    }

    public Parcelable[] getParcelableArrayExtra(final String key) {

        return SafeBundleUtils.getParcelableArray(bundle, key);
    }

    public Serializable getSerializableExtra(final String key) {

        return SafeBundleUtils.getSerializable(bundle, key);
    }

    public boolean[] getBooleanArrayExtra(final String key) {

        return SafeBundleUtils.getBooleanArray(bundle, key);
    }

    public byte[] getByteArrayExtra(final String key) {

        return SafeBundleUtils.getByteArray(bundle, key);
    }

    public short[] getShortArrayExtra(final String key) {

        return SafeBundleUtils.getShortArray(bundle, key);
    }

    public char[] getCharArrayExtra(final String key) {

        return SafeBundleUtils.getCharArray(bundle, key);
    }

    public int[] getIntArrayExtra(final String key) {

        return SafeBundleUtils.getIntArray(bundle, key);
    }

    public long[] getLongArrayExtra(final String key) {

        return SafeBundleUtils.getLongArray(bundle, key);
    }

    public float[] getFloatArrayExtra(final String key) {

        return SafeBundleUtils.getFloatArray(bundle, key);
    }

    public double[] getDoubleArrayExtra(final String key) {

        return SafeBundleUtils.getDoubleArray(bundle, key);
    }

    public String[] getStringArrayExtra(final String key) {

        return SafeBundleUtils.getStringArray(bundle, key);
    }

    public CharSequence[] getCharSequenceArrayExtra(final String key) {

        return SafeBundleUtils.getCharSequenceArray(bundle, key);
    }

    public Bundle getBundleExtra(final String key) {

        return SafeBundleUtils.getBundle(bundle, key);
    }

    public Bundle getExtras() {
        // Returns the live bundle, not a copy, so changes made to it change this message and what
        // Publisher forwards.
        return bundle;
    }

    public EventMessage putExtra(final String key, final boolean value) {

        // Java picks the overload by the static type of value, e.g. putExtra(k, 1) goes to the int
        // version and putExtra(k, (short) 1) to the short version.
        bundle.putBoolean(key, value);
        return this;
    }

    public EventMessage putExtra(final String key, final byte value) {

        bundle.putByte(key, value);
        return this;
    }

    public EventMessage putExtra(final String key, final char value) {

        bundle.putChar(key, value);
        return this;
    }

    public EventMessage putExtra(final String key, final short value) {

        bundle.putShort(key, value);
        return this;
    }

    public EventMessage putExtra(final String key, final int value) {

        bundle.putInt(key, value);
        return this;
    }

    public EventMessage putExtra(final String key, final long value) {

        bundle.putLong(key, value);
        return this;
    }

    public EventMessage putExtra(final String key, final float value) {

        bundle.putFloat(key, value);
        return this;
    }

    public EventMessage putExtra(final String key, final double value) {

        bundle.putDouble(key, value);
        return this;
    }

    public EventMessage putExtra(final String key, final String value) {

        bundle.putString(key, value);
        return this;
    }

    /**
     * A String argument resolves to the String overload, not this one, because String is the more
     * specific type.
     */
    public EventMessage putExtra(final String key, final CharSequence value) {

        bundle.putCharSequence(key, value);
        return this;
    }

    public EventMessage putExtra(final String key, final Parcelable value) {

        bundle.putParcelable(key, value);
        return this;
    }

    public EventMessage putExtra(final String key, final Parcelable[] values) {

        bundle.putParcelableArray(key, values);
        return this;
    }

    /**
     * Arrays such as int[] or String[] select their own, more specific overloads; this one
     * receives other Serializable values.
     */
    public EventMessage putExtra(final String key, final Serializable value) {

        bundle.putSerializable(key, value);
        return this;
    }

    public EventMessage putExtra(final String key, final boolean[] values) {

        bundle.putBooleanArray(key, values);
        return this;
    }

    public EventMessage putExtra(final String key, final byte[] values) {

        bundle.putByteArray(key, values);
        return this;
    }

    public EventMessage putExtra(final String key, final short[] values) {

        bundle.putShortArray(key, values);
        return this;
    }

    public EventMessage putExtra(final String key, final char[] values) {

        bundle.putCharArray(key, values);
        return this;
    }

    public EventMessage putExtra(final String key, final int[] values) {

        bundle.putIntArray(key, values);
        return this;
    }

    public EventMessage putExtra(final String key, final long[] values) {

        bundle.putLongArray(key, values);
        return this;
    }

    public EventMessage putExtra(final String key, final float[] values) {

        bundle.putFloatArray(key, values);
        return this;
    }

    public EventMessage putExtra(final String key, final double[] values) {

        bundle.putDoubleArray(key, values);
        return this;
    }

    public EventMessage putExtra(final String key, final String[] values) {

        bundle.putStringArray(key, values);
        return this;
    }

    public EventMessage putExtra(final String key, final CharSequence[] values) {

        bundle.putCharSequenceArray(key, values);
        return this;
    }

    public EventMessage putExtra(final String key, final Bundle value) {

        // Nests value under key inside this message's bundle, keeping existing entries, unlike
        // putExtras.
        this.bundle.putBundle(key, value);
        return this;
    }

    public EventMessage putExtras(final Bundle bundle) {

        // Replaces the whole bundle reference and drops extras put earlier, e.g. after
        // putExtra("a", 1) then putExtras(b), getIntExtra("a", 0) reads only from b.
        this.bundle = bundle;

        return this;
    }
}

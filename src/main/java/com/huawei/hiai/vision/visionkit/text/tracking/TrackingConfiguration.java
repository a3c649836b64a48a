/*
 * Carries a tracking request's settings: the common VisionConfiguration settings plus a
 * control-info string and a Parcelable tracking object. Values are set on the Builder and copied
 * into the configuration by build. getParam appends the two tracking values to the base class's
 * Bundle under "tracking_control_info" and "tracking_object". fromBundle reads those keys and the
 * base keys back into a fresh Builder.
 */
package com.huawei.hiai.vision.visionkit.text.tracking;

import android.os.Bundle;
import android.os.Parcelable;

import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

public class TrackingConfiguration extends VisionConfiguration {
    private static final String TAG = TrackingConfiguration.class.getSimpleName();
    private String mTrackingControlInfo;
    private Parcelable mTrackingObject;

    public TrackingConfiguration(TrackingConfiguration.Builder builder) {
        super(builder);
        this.mTrackingControlInfo = builder.trackingControlInfo;
        this.mTrackingObject = builder.trackingObject;
    }

    @Override
    public Bundle getParam() {
        // The base parameters are collected first, and the tracking keys are added to that same
        // Bundle.
        Bundle bundle = super.getParam();
        bundle.putString("tracking_control_info", this.mTrackingControlInfo);
        bundle.putParcelable("tracking_object", this.mTrackingObject);
        return bundle;
    }

    public static TrackingConfiguration fromBundle(Bundle bundle) {
        // A null bundle yields a configuration with builder defaults; absent keys read as 0 for
        // ints and null for strings and Parcelables.
        return bundle != null ? (new TrackingConfiguration.Builder()).setAppType(bundle.getInt("app_type")).setProcessMode(bundle.getInt("process_mode")).setClientPkgName(bundle.getString("client_pkg_name")).setClientState(bundle.getInt("client_state")).setClientVersion(bundle.getString("client_version")).setTrackingObject(bundle.getParcelable("tracking_object")).setTrackingContolInfo(bundle.getString("tracking_control_info")).build() : (new TrackingConfiguration.Builder()).build();
    }

    public static class Builder extends VisionConfiguration.Builder<TrackingConfiguration.Builder> {
        private String trackingControlInfo;
        private Parcelable trackingObject;

        public TrackingConfiguration build() {
            return new TrackingConfiguration(this);
        }

        public TrackingConfiguration.Builder setTrackingObject(Parcelable trackingObject) {
            this.trackingObject = trackingObject;
            return this.self();
        }

        public TrackingConfiguration.Builder setTrackingContolInfo(String trackingControlInfo) {
            this.trackingControlInfo = trackingControlInfo;
            return this.self();
        }

        /**
         * Returning this concrete Builder lets the inherited setters chained in fromBundle keep
         * the TrackingConfiguration.Builder type, so setTrackingObject can follow them.
         */
        @Override
        protected TrackingConfiguration.Builder self() {
            return this;
        }
    }
}

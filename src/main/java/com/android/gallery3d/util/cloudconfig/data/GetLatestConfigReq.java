package com.android.gallery3d.util.cloudconfig.data;

/**
 * A request for the latest config: who asks and the entity tag of the copy it has.
 */
public class GetLatestConfigReq {
    private Client client;

    private String entityTag;

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public String getEntityTag() {
        return entityTag;
    }

    public void setEntityTag(String entityTag) {
        this.entityTag = entityTag;
    }

    /**
     * The request as the JSON body the server reads.
     */
    @Override
    public String toString() {
        return new com.google.gson.Gson().toJson(this);
    }
}

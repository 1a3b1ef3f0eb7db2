/*
 * Describes one relation entry from getUserRelation and can also be stored as a Sugar ORM record.
 * Gson fills type and userId, the latter from the JSON key data. setMasterId then records the
 * master id and, for the two DIRECT types, replaces userId with it. getRelationType turns the type
 * string into an enum ordinal.
 */
package com.garvaren.lit.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RelationModel extends com.orm.SugarRecord {

    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("data")
    private String userId;

    private String master;

    public RelationModel() {
    }

    /**
     * type must be set before this call, since a null type throws NullPointerException; MUTUAL
     * types keep the userId taken from data.
     */
    public void setMasterId(String masterId) {
        this.master = masterId;
        if (type.equals(RelationType.DIRECT_LIT.toString())) { // received LIT ID
            userId = masterId;
        } else if (type.equals(RelationType.DIRECT_FACEBOOK.toString())) { // received Facebook ID
            userId = masterId;
        }

    }

    public String getMasterId() {
        return master;
    }

    /**
     * Returns the ordinal, so DIRECT_FACEBOOK gives 2, and returns -1 for any other string;
     * reordering the enum changes these numbers.
     */
    public int getRelationType() {
        if (type.equals(RelationType.MUTUAL_LIT.toString())) return RelationType.MUTUAL_LIT.ordinal();
        else if (type.equals(RelationType.MUTUAL_FACEBOOK.toString()))
            return RelationType.MUTUAL_FACEBOOK.ordinal();
        else if (type.equals(RelationType.DIRECT_FACEBOOK.toString()))
            return RelationType.DIRECT_FACEBOOK.ordinal();
        else if (type.equals(RelationType.DIRECT_LIT.toString()))
            return RelationType.DIRECT_LIT.ordinal();
        return -1;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return "RelationModel{" +
                "type='" + type + '\'' + "relationtType='" + getRelationType() + '\'' +
                ", userId='" + userId + '\'' +
                ", masterId='" + master + '\'' +
                '}';
    }

    public enum RelationType {

        MUTUAL_LIT("MUTUAL_LIT"),
        MUTUAL_FACEBOOK("MUTUAL_FACEBOOK"),
        DIRECT_FACEBOOK("DIRECT_FACEBOOK"),
        DIRECT_LIT("DIRECT_LIT");

        private final String sType;

        RelationType(String text) {
            this.sType = text;
        }

        @Override
        public String toString() {
            return this.sType;
        }


    }
}

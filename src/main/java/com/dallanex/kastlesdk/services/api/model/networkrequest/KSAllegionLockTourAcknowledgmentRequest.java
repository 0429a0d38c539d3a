/*
 * Carries a lock serial number and an InstId as a Gson-mapped JSON body.
 */
package com.dallanex.kastlesdk.services.api.model.networkrequest;

import com.google.gson.annotations.SerializedName;

public class KSAllegionLockTourAcknowledgmentRequest {

        @SerializedName("LockSerialNumber")
        private String LockSerialNumber;

        @SerializedName("InstId")
        private int InstId;

        public int getInstId(){
            return InstId;
        }

        /**
         * This accessor pair is named SerialNumber, but it reads and writes the field serialized
         * under the key LockSerialNumber.
         */
        public String getSerialNumber(){
            return LockSerialNumber;
        }

        public void setInstId(int instId){
            this.InstId = instId;
        }

        public void setSerialNumber(String serialNumber){
            this.LockSerialNumber = serialNumber;
        }

    }

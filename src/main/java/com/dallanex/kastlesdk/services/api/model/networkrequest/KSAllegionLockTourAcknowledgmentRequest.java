package com.dallanex.kastlesdk.services.api.model.networkrequest;

import json.JsonKey;

public class KSAllegionLockTourAcknowledgmentRequest {

        @JsonKey("LockSerialNumber")
        private String LockSerialNumber;

        @JsonKey("InstId")
        private int InstId;

        public int getInstId(){
            return InstId;
        }

        /**
         * The accessor is named for a serial number but reads LockSerialNumber, which goes out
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

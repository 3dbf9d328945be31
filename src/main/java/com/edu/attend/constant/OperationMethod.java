/*
 * Lists the device's request operations, each constant tying one operation to a fixed URI path.
 * Callers get the path through getRequestURI, which every constant supplies by overriding the
 * abstract method with its own literal.
 */
package com.edu.attend.constant;

public enum OperationMethod {

    /**
     * 考勤记录登记
     */
    ATTEND_REGISTER() {
        @Override
        public String getRequestURI() {
            return "/attend_register";
        }
    },
    HEARTBEAT() {
        @Override
        public String getRequestURI() {
            return "/heartbeat";
        }
    },
    LOGIN() {
        @Override
        public String getRequestURI() {
            return "/login";
        }
    },
    OBS() {
        @Override
        public String getRequestURI() {
            return "/obs";
        }
    },
    TIME_CONFIG() {
        @Override
        public String getRequestURI() {
            return "/time_config";
        }
    },
    CLASS() {
        @Override
        public String getRequestURI() {
            return "/class";
        }
    },
    CHECK() {
        @Override
        public String getRequestURI() {
            return "/check";
        }
    },
    EXCEPTION() {
        @Override
        public String getRequestURI() {
            return "/exception";
        }
    },
    BANNER() {
        @Override
        public String getRequestURI() {
            return "/banner";
        }
    }, CARD() {
        @Override
        public String getRequestURI() {
            return "/card";
        }
    }, FACE() {
        @Override
        public String getRequestURI() {
            return "/face";
        }
    }, STU_FACE() {
        @Override
        public String getRequestURI() {
            return "/stu_face";
        }
    }, UPDATA_INFO() {
        @Override
        public String getRequestURI() {
            return "/updata_info";
        }
    };

    /**
     * Abstract, so any new constant must override it or the enum will not compile; each shown path
     * starts with a slash.
     */
    public abstract String getRequestURI();

}

/*
 * Binder that hands bound clients a direct reference to the running AttendService in the same
 * process.
 */
package com.edu.attend.service;

import android.os.Binder;

public class AttendBinder extends Binder {

    private AttendService service;

    public AttendBinder(AttendService service) {
        this.service = service;
    }

    public AttendService getService() {
        return this.service;
    }

}

/*
 * Keeps face identities stable across video frames. trackFaces takes each frame's detected faces
 * and matches them to the previous frame's faces by box center distance and then by area. A
 * matched face carries over the old id and the stored recognition, liveness and quality state; an
 * unmatched one gets a fresh id from nextId and reset state. updateRecordedFaces writes results
 * computed later for a frame back into the stored faces by id, so the next trackFaces call hands
 * them on. Both lists and the id counter are static and shared, and getInstance must run before
 * trackFaces because its inner lock uses the singleton.
 */
package com.dorteto.facedetectsdk;

import com.dorteto.base.module.log.LogUtils;
import com.dorteto.facedetectsdk.Utils.FaceGeometryUtils;
import com.dorteto.facedetectsdk.bean.FaceBean;
import com.dorteto.facedetectsdk.common.ConfigLib;

import java.util.ArrayList;
import java.util.List;

public  class RecordingFaceManager {
    /**
     * Holds the beans of the latest frame. trackFaces clears and refills it on every call, and it
     * is the very list that trackFaces and getCurrentFaces return, so a caller keeping it sees it
     * change on the next frame.
     */
    private static  List<FaceBean> currentFaces = new ArrayList<>();
    /**
     * Faces of the previous frame, which trackFaces matches against. After each call its entries
     * are the same bean objects as in currentFaces, since addAll copies references.
     */
    private static  List<FaceBean> recordedFaces = new ArrayList<>();

    /**
     * Last id handed out. nextId increments before returning, so the first id given is 2.
     */
    private static long idCounter=1;
    private static RecordingFaceManager instance;


    /**
     * Creates the shared instance on first call without locking. The lists it works on are static,
     * so they are shared whichever instance is used.
     */
    public static RecordingFaceManager getInstance() {
        if (instance == null) {
            instance = new RecordingFaceManager();
        }
        return instance;
    }
    /**
     * Refreshes stored faces whose id matches one in faceBeens with its identity, liveness and
     * quality values. Ids not already recorded are ignored, and nothing is added or removed. The
     * sentinel rules are the same as in trackFaces, and like it this holds the lock, so it never
     * sees the list trackFaces is clearing and refilling.
     */
    public synchronized void updateRecordedFaces(List<FaceBean> faceBeens){
        // Every recorded face is compared with every incoming face, so with duplicate ids the last
        // matching entry in faceBeens wins. With an empty recorded list the input is never read.
        for (int i = 0; i < recordedFaces.size(); i++) {
            for (int j = 0; j< faceBeens.size(); j++){
                if (recordedFaces.get(i).mDetectBean.id==faceBeens.get(j).mDetectBean.id){
                    recordedFaces.get(i).mUserBean.name=faceBeens.get(j).mUserBean.name;
                    recordedFaces.get(i).mUserBean.userId=faceBeens.get(j).mUserBean.userId;
                    recordedFaces.get(i).mUserBean.localImagePath=faceBeens.get(j).mUserBean.localImagePath;
                    recordedFaces.get(i).mUserBean.urlImagePath=faceBeens.get(j).mUserBean.urlImagePath;
                    recordedFaces.get(i).mUserBean.compareScore=faceBeens.get(j).mUserBean.compareScore;

                    recordedFaces.get(i).mLiveBean.livenessScore=faceBeens.get(j).mLiveBean.livenessScore;
                    recordedFaces.get(i).mLiveBean.livenessScore1=faceBeens.get(j).mLiveBean.livenessScore1;
                    recordedFaces.get(i).mLiveBean.livenessScore2=faceBeens.get(j).mLiveBean.livenessScore2;
                    recordedFaces.get(i).mLiveBean.livenessTag=faceBeens.get(j).mLiveBean.livenessTag;
                    recordedFaces.get(i).mLiveBean.liveCount=faceBeens.get(j).mLiveBean.liveCount;
                    recordedFaces.get(i).mLiveBean.fakeCount=faceBeens.get(j).mLiveBean.fakeCount;

                    recordedFaces.get(i).mDetectBean.oldArea=faceBeens.get(j).mDetectBean.oldArea;
                    recordedFaces.get(i).mDetectBean.netBlur=faceBeens.get(j).mDetectBean.netBlur;
                    recordedFaces.get(i).mDetectBean.QFBlur=faceBeens.get(j).mDetectBean.QFBlur;
                    // A yaw of 1000 marks pose as not measured, so the stored pose is kept instead
                    // of being overwritten with the marker.
                    if (faceBeens.get(j).mDetectBean.yaw != 1000.0f) {
                        recordedFaces.get(i).mDetectBean.yaw=faceBeens.get(j).mDetectBean.yaw;
                        recordedFaces.get(i).mDetectBean.pitch=faceBeens.get(j).mDetectBean.pitch;
                        recordedFaces.get(i).mDetectBean.roll=faceBeens.get(j).mDetectBean.roll;
                    }

                    // Age, gender and their histories are copied only when that detection is
                    // switched on. The loop reads five entries, so both history arrays must hold
                    // at least five.
                    if (ConfigLib.detectWithAgeAndGenderStatus) {
                        recordedFaces.get(i).mDetectBean.age=faceBeens.get(j).mDetectBean.age;
                        recordedFaces.get(i).mDetectBean.gender=faceBeens.get(j).mDetectBean.gender;
                        for (int k = 0; k < 5; k++) {
                            recordedFaces.get(i).mDetectBean.genderHistory[k]=faceBeens.get(j).mDetectBean.genderHistory[k];
                            recordedFaces.get(i).mDetectBean.ageHistory[k]=faceBeens.get(j).mDetectBean.ageHistory[k];
                        }
                    }

                    // A value of -1 marks cover, helmet or eye state as not measured in this
                    // frame, and only real values replace what is stored.
                    if (faceBeens.get(j).mDetectBean.coverStatus!=-1f) {
                        recordedFaces.get(i).mDetectBean.coverStatus=faceBeens.get(j).mDetectBean.coverStatus;
                    }
                    if (faceBeens.get(j).mDetectBean.helmet!=-1f) {
                        recordedFaces.get(i).mDetectBean.helmet=faceBeens.get(j).mDetectBean.helmet;
                    }
                    if (faceBeens.get(j).mDetectBean.eyeStatus!=-1) {
                        recordedFaces.get(i).mDetectBean.eyeStatus=faceBeens.get(j).mDetectBean.eyeStatus;
                    }
                    // frCount has no marker value and is copied as is, zero included.
                    recordedFaces.get(i).mDetectBean.frCount=faceBeens.get(j).mDetectBean.frCount;
                }

            }

        }
    }


    /**
     * Assigns ids across frames. Each current face takes the id and stored state of the nearest
     * recorded face of similar size that no earlier current face took; otherwise it gets a new id
     * and reset state. The result becomes the recorded list for the next call.
     */
    synchronized List<FaceBean> trackFaces(List<FaceBean> faceBeens){
            // Takes the singleton's lock inside the method lock, the same pair getCurrentFaces
            // takes. instance must already be set by getInstance.
            synchronized (instance) {
                if (currentFaces==null){
                    currentFaces=new ArrayList<>();
                }
                if (recordedFaces==null){
                    recordedFaces=new ArrayList<>();
                }
                // Copying references means the caller's beans are edited in place, so ids, flags
                // and carried state set below also appear on the objects in faceBeens. A null
                // faceBeens makes addAll throw a NullPointerException.
                currentFaces.clear();

                currentFaces.addAll(faceBeens);

                //首次初始化时清空已记录的人脸
                if (ConfigLib.detectionFirstInitFlag) {
                    recordedFaces.clear();
                }

                // Before matching, stored faces whose id already appears in this frame take the
                // new frame's values, using the same marker rules as updateRecordedFaces. The
                // matching step below then copies these values back into the current face.
                for (int i = 0; i < recordedFaces.size(); i++) {
                    for (int j = 0; j< currentFaces.size(); j++){
                        if (recordedFaces.get(i).mDetectBean.id==currentFaces.get(j).mDetectBean.id){
                            recordedFaces.get(i).mUserBean.name=currentFaces.get(j).mUserBean.name;
                            recordedFaces.get(i).mUserBean.userId=currentFaces.get(j).mUserBean.userId;
                            recordedFaces.get(i).mUserBean.localImagePath=currentFaces.get(j).mUserBean.localImagePath;
                            recordedFaces.get(i).mUserBean.urlImagePath=currentFaces.get(j).mUserBean.urlImagePath;
                            recordedFaces.get(i).mUserBean.compareScore=currentFaces.get(j).mUserBean.compareScore;

                            recordedFaces.get(i).mLiveBean.livenessScore=currentFaces.get(j).mLiveBean.livenessScore;
                            recordedFaces.get(i).mLiveBean.livenessScore1=currentFaces.get(j).mLiveBean.livenessScore1;
                            recordedFaces.get(i).mLiveBean.livenessScore2=currentFaces.get(j).mLiveBean.livenessScore2;
                            recordedFaces.get(i).mLiveBean.livenessTag=currentFaces.get(j).mLiveBean.livenessTag;
                            recordedFaces.get(i).mLiveBean.liveCount=currentFaces.get(j).mLiveBean.liveCount;
                            recordedFaces.get(i).mLiveBean.fakeCount=currentFaces.get(j).mLiveBean.fakeCount;

                            recordedFaces.get(i).mDetectBean.oldArea=currentFaces.get(j).mDetectBean.oldArea;
                            recordedFaces.get(i).mDetectBean.netBlur=currentFaces.get(j).mDetectBean.netBlur;
                            recordedFaces.get(i).mDetectBean.QFBlur=currentFaces.get(j).mDetectBean.QFBlur;
                            if (currentFaces.get(j).mDetectBean.yaw != 1000.0f) {
                                recordedFaces.get(i).mDetectBean.yaw=currentFaces.get(j).mDetectBean.yaw;
                                recordedFaces.get(i).mDetectBean.pitch=currentFaces.get(j).mDetectBean.pitch;
                                recordedFaces.get(i).mDetectBean.roll=currentFaces.get(j).mDetectBean.roll;
                            }

                            if (ConfigLib.detectWithAgeAndGenderStatus) {
                                recordedFaces.get(i).mDetectBean.age=currentFaces.get(j).mDetectBean.age;
                                recordedFaces.get(i).mDetectBean.gender=currentFaces.get(j).mDetectBean.gender;
                                for (int k = 0; k < 5; k++) {
                                    recordedFaces.get(i).mDetectBean.genderHistory[k]=currentFaces.get(j).mDetectBean.genderHistory[k];
                                    recordedFaces.get(i).mDetectBean.ageHistory[k]=currentFaces.get(j).mDetectBean.ageHistory[k];
                                }
                            }

                            if (currentFaces.get(j).mDetectBean.coverStatus!=-1f) {
                                recordedFaces.get(i).mDetectBean.coverStatus=currentFaces.get(j).mDetectBean.coverStatus;
                            }
                            if (currentFaces.get(j).mDetectBean.helmet!=-1f) {
                                recordedFaces.get(i).mDetectBean.helmet=currentFaces.get(j).mDetectBean.helmet;
                            }
                            if (currentFaces.get(j).mDetectBean.eyeStatus!=-1) {
                                recordedFaces.get(i).mDetectBean.eyeStatus=currentFaces.get(j).mDetectBean.eyeStatus;
                            }
                            recordedFaces.get(i).mDetectBean.frCount=currentFaces.get(j).mDetectBean.frCount;
                        }

                    }
                }

                // A recorded face hands its id to one current face only.
                boolean[] taken = new boolean[recordedFaces.size()];
                // Current faces are matched greedily in input order. Each one takes the nearest
                // untaken recorded face, so an earlier face can claim a record that a later face
                // is closer to.
                for (int i = 0; i < currentFaces.size(); i++) {
                    if (recordedFaces.size()>0) {
                        //比较点位
                        float currentFaceWidth = currentFaces.get(i).mDetectBean.getFaceWidth();
                        float currentFaceHeight = currentFaces.get(i).mDetectBean.getFaceHeight();
                        // The search radius scales with the current face width. For example, with
                        // width 100 and a config factor of 0.5, only recorded centers closer than
                        // 50 units qualify. A zero width gives a radius of 0 and no match.
                        float maxDistance = ConfigLib.recordLeftRightFaceDistance * currentFaceWidth;
                        float minDistance = maxDistance;
                        // minDistance starts at the radius. If no untaken center lies inside it,
                        // minDistance stays equal to maxDistance, the check below fails, and index
                        // 0 is never used.
                        int index = 0;
                        float x = (currentFaces.get(i).mDetectBean.x1 + currentFaces.get(i).mDetectBean.x0) / 2;
                        float y = (currentFaces.get(i).mDetectBean.y1 + currentFaces.get(i).mDetectBean.y0) / 2;
                        for (int j = 0; j< recordedFaces.size(); j++){
                            float centerX = (recordedFaces.get(j).mDetectBean.x1+recordedFaces.get(j).mDetectBean.x0)/2;
                            float centerY = (recordedFaces.get(j).mDetectBean.y1+recordedFaces.get(j).mDetectBean.y0)/2;
                            double distance = Math.sqrt(Math.pow(x-centerX,2)+Math.pow(y-centerY,2));
                            if (distance<minDistance && !taken[j]){
                                LogUtils.d("RecordingFace","Find old face small than distance is "+distance+", minDistance"+minDistance);
                                minDistance =(float) distance;
                                index=j;
                            }
                        }
                        //当和代库的某每张点位小于阈值时，比较面积，防止把前后脸设别成同一个人
                        if (minDistance < maxDistance && index < recordedFaces.size()) {
                            float widthRecord = recordedFaces.get(index).mDetectBean.getFaceWidth();
                            float heightRecord = recordedFaces.get(index).mDetectBean.getFaceHeight();
                            float recordFaceArea = widthRecord*heightRecord;

                            //比较面积
                            float detectFaceArea = currentFaceWidth*currentFaceHeight;
                            float areaDifference = Math.abs(recordFaceArea-detectFaceArea);
                            // Accepts when the area difference is below the larger area times the
                            // config factor. For example, current 100x100 = 10000 and recorded
                            // 90x90 = 8100 differ by 1900. That passes with a factor of 0.3 (limit
                            // 3000) but not with 0.1 (limit 1000).
                            if (areaDifference < ((detectFaceArea<recordFaceArea)?recordFaceArea:detectFaceArea) * ConfigLib.recordFrontBackFaceDistance) {
                                // Marking the record taken stops later current faces in this frame
                                // from getting the same id.
                                taken[index]=true;
                                currentFaces.get(i).mDetectBean.id=recordedFaces.get(index).mDetectBean.id;
                                currentFaces.get(i).mUserBean.name=recordedFaces.get(index).mUserBean.name;
                                currentFaces.get(i).mUserBean.userId=recordedFaces.get(index).mUserBean.userId;
                                currentFaces.get(i).mUserBean.localImagePath=recordedFaces.get(index).mUserBean.localImagePath;
                                currentFaces.get(i).mUserBean.urlImagePath=recordedFaces.get(index).mUserBean.urlImagePath;
                                currentFaces.get(i).mUserBean.compareScore=recordedFaces.get(index).mUserBean.compareScore;

                                currentFaces.get(i).mLiveBean.livenessScore=recordedFaces.get(index).mLiveBean.livenessScore;
                                currentFaces.get(i).mLiveBean.livenessScore1=recordedFaces.get(index).mLiveBean.livenessScore1;
                                currentFaces.get(i).mLiveBean.livenessScore2=recordedFaces.get(index).mLiveBean.livenessScore2;
                                currentFaces.get(i).mLiveBean.livenessTag=recordedFaces.get(index).mLiveBean.livenessTag;
                                currentFaces.get(i).mLiveBean.liveCount=recordedFaces.get(index).mLiveBean.liveCount;
                                currentFaces.get(i).mLiveBean.fakeCount=recordedFaces.get(index).mLiveBean.fakeCount;

                                currentFaces.get(i).mDetectBean.oldArea=recordedFaces.get(index).mDetectBean.oldArea;
                                currentFaces.get(i).mDetectBean.netBlur=recordedFaces.get(index).mDetectBean.netBlur;
                                currentFaces.get(i).mDetectBean.QFBlur=recordedFaces.get(index).mDetectBean.QFBlur;
                                // Here the marker rules run the other way. The stored pose fills
                                // in only when this frame's yaw is the 1000 marker, and cover,
                                // helmet and eye state only when they are -1, so values measured
                                // in the current frame win.
                                if (currentFaces.get(i).mDetectBean.yaw == 1000.0f) {
                                    currentFaces.get(i).mDetectBean.yaw=recordedFaces.get(index).mDetectBean.yaw;
                                    currentFaces.get(i).mDetectBean.pitch=recordedFaces.get(index).mDetectBean.pitch;
                                    currentFaces.get(i).mDetectBean.roll=recordedFaces.get(index).mDetectBean.roll;
                                }

                                if (ConfigLib.detectWithAgeAndGenderStatus) {
                                    currentFaces.get(i).mDetectBean.age=recordedFaces.get(index).mDetectBean.age;
                                    currentFaces.get(i).mDetectBean.gender=recordedFaces.get(index).mDetectBean.gender;
                                    for (int k = 0; k < 5; k++) {
                                        currentFaces.get(i).mDetectBean.genderHistory[k]=recordedFaces.get(index).mDetectBean.genderHistory[k];
                                        currentFaces.get(i).mDetectBean.ageHistory[k]=recordedFaces.get(index).mDetectBean.ageHistory[k];
                                    }
                                }

                                if (currentFaces.get(i).mDetectBean.coverStatus==-1f) {
                                    currentFaces.get(i).mDetectBean.coverStatus=recordedFaces.get(index).mDetectBean.coverStatus;
                                }
                                if (currentFaces.get(i).mDetectBean.helmet==-1f) {
                                    currentFaces.get(i).mDetectBean.helmet=recordedFaces.get(index).mDetectBean.helmet;
                                }
                                if (currentFaces.get(i).mDetectBean.eyeStatus==-1) {
                                    currentFaces.get(i).mDetectBean.eyeStatus=recordedFaces.get(index).mDetectBean.eyeStatus;
                                }
                                currentFaces.get(i).mDetectBean.frCount=recordedFaces.get(index).mDetectBean.frCount;

                                // Flag 2 means the face kept an earlier identity. Flag 1 means it
                                // got a new id and its state must be reset below.
                                currentFaces.get(i).mDetectBean.flag=2;
                            } else {
                                // The nearest face is close but differs too much in size, so it is
                                // treated as another person.
                                long id =nextId();
                                currentFaces.get(i).mDetectBean.id=id;
                                currentFaces.get(i).mDetectBean.flag=1;
                                LogUtils.d("RecordingFace","i="+i+"\uff0cAdd_IDNum_2 = "+id);
                            }

                        } else {
                            // No untaken recorded center lies within the radius.
                            long id =nextId();
                            currentFaces.get(i).mDetectBean.id=id;
                            currentFaces.get(i).mDetectBean.flag=1;
                            LogUtils.d("RecordingFace","i="+i+"\uff0cAdd_IDNum_3 = "+id);
                        }
                    }
                    // With nothing recorded, including right after a first-init clear, every face
                    // starts with a new id. Every path sets flag to 1 or 2 in this call, so the
                    // reset below applies exactly to faces given a new id now.
                    if (recordedFaces.size()<=0||ConfigLib.detectionFirstInitFlag) {
                        long id =nextId();
                        currentFaces.get(i).mDetectBean.id=id;
                        currentFaces.get(i).mDetectBean.flag=1;
                        LogUtils.d("RecordingFace","i="+i+"\uff0cAdd_IDNum_4 = "+id);
                    }

                    // Sets every carried field to its marker or start value: no name, empty ids
                    // and paths, liveness scores 1, counts 0, pose 1000, and cover, helmet and eye
                    // -1. A new id thus starts with no prior results, and the marker checks in the
                    // merge steps treat these fields as not measured.
                    if (currentFaces.get(i).mDetectBean.flag==1) {
                        currentFaces.get(i).mUserBean.name=null;
                        currentFaces.get(i).mUserBean.userId="";
                        currentFaces.get(i).mUserBean.localImagePath="";
                        currentFaces.get(i).mUserBean.urlImagePath="";
                        currentFaces.get(i).mUserBean.compareScore=0;

                        currentFaces.get(i).mLiveBean.livenessScore=1;
                        currentFaces.get(i).mLiveBean.livenessScore1=1;
                        currentFaces.get(i).mLiveBean.livenessScore2=1;
                        currentFaces.get(i).mLiveBean.livenessTag=0;
                        currentFaces.get(i).mLiveBean.fakeCount=0;
                        currentFaces.get(i).mLiveBean.liveCount=0;

                        currentFaces.get(i).mDetectBean.oldArea=0;
                        currentFaces.get(i).mDetectBean.netBlur=0;
                        currentFaces.get(i).mDetectBean.QFBlur=0;

                        currentFaces.get(i).mDetectBean.yaw=1000f;
                        currentFaces.get(i).mDetectBean.pitch=1000f;
                        currentFaces.get(i).mDetectBean.roll=1000f;

                        currentFaces.get(i).mDetectBean.coverStatus=-1f;
                        currentFaces.get(i).mDetectBean.helmet=-1f;
                        currentFaces.get(i).mDetectBean.eyeStatus=-1;
                        currentFaces.get(i).mDetectBean.frCount=0;

                        if (ConfigLib.detectWithAgeAndGenderStatus) {
                            currentFaces.get(i).mDetectBean.age=-1;
                            currentFaces.get(i).mDetectBean.gender=-1;
                            // The histories are only reset when age and gender detection is on,
                            // matching the condition under which they are copied.
                            FaceGeometryUtils.resetArray(currentFaces.get(i).mDetectBean.genderHistory);
                            FaceGeometryUtils.resetArray(currentFaces.get(i).mDetectBean.ageHistory);
                        }

                        LogUtils.d("RecordingFace","i="+i+"\uff0cFlag is need reset param id = "+currentFaces.get(i).mDetectBean.id);
                    }

                }

                //首次初始化标志只生效一次
                if (ConfigLib.detectionFirstInitFlag) {
                    ConfigLib.detectionFirstInitFlag = false;
                }

                // The next call matches against this frame. recordedFaces is a separate list
                // holding the same bean objects, so later edits to those beans through the
                // returned list or updateRecordedFaces are seen by the next match.
                recordedFaces.clear();
                recordedFaces.addAll(currentFaces);
                // Returns the static list itself, which the next call clears and refills.
                return currentFaces;
            }
    }


    /**
     * Returns the live static list, not a copy, so its contents change with the next trackFaces
     * call.
     */
    public synchronized List<FaceBean> getCurrentFaces() {
        synchronized (instance) {
            return currentFaces;
        }
    }

    /**
     * trackFaces calls this while holding its lock. When the counter reaches Long.MAX_VALUE it is
     * set to 0, so the next id is 1 and ids restart instead of overflowing to a negative value.
     */
    long nextId(){
        if (idCounter==Long.MAX_VALUE){
            idCounter=0;
        }
        return ++idCounter;

    }

}

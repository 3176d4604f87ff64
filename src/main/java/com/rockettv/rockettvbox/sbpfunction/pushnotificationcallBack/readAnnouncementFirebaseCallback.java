package com.rockettv.rockettvbox.sbpfunction.pushnotificationcallBack;

/** A panel announcement or ads answer; this part of the app only names it in FirebaseInterface. */
public class readAnnouncementFirebaseCallback {
}

package com.rockettv.rockettvbox.model.callback;

/** A Stalker portal answer; this part of the app only names it in StalkerInterface. */
public class StalkerProfilesCallback {
}

package com.mivorio.dev19570.app143270;

/**
 * Audio focus levels, from none without ducking up to held focus.
 */
enum AudioFocusState {
  // No audio focus, can't duck
  NoFocusNoDuck,
  // No audio focus, but allowed to duck
  NoFocusCanDuck,
  // Audio focus held
  Focused
}

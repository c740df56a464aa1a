package com.bridabex.android.sync.mixtape;

import com.bridabex.android.api.mixtapes.UserProfile;

import rx.functions.Func2;

/**
 * Serves as the zip combiner in MixtapeSyncer: it returns its first argument cast to UserProfile
 * and ignores the second.
 */
public final class UserProfileCombiner implements Func2 {
  public static final UserProfileCombiner INSTANCE = new UserProfileCombiner();

  @Override public final Object call(Object t, Object t1) {
    UserProfile p1 = (UserProfile) t;
    return (Object) p1;
  }

  private UserProfileCombiner() {
  }
}

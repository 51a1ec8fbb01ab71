package com.welnotix.android.config;

import com.google.gson.reflect.TypeToken;
import com.welnotix.android.cloudapi.data.EggReward;

import java.util.List;

/**
 * Captures List<EggReward> as a runtime type; subclassing keeps the generic argument.
 */
final class Enums$HammerType$5 extends TypeToken<List<EggReward>> {}

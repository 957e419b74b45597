/*
 * Looks up the profile for a discovered service UUID among a fixed, ordered list.
 */
package app.ble;

import java.util.Arrays;
import java.util.List;

public class ProfileRegistry {

  public static List<BleProfile> profiles = Arrays.asList(
      new NordicUartProfile(),
      new Ff0Profile()
  );

  public static BleProfile findByServiceUuid(String serviceUuid) {
    for(BleProfile profile : profiles){
      // The first match in list order wins; null means no profile matched.
      if(profile.matches(serviceUuid))
        return profile;
    }
    return null;
  }
}

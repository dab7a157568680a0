/*
 * Declares one inject method that receives a VyprOnBootJobService so an implementation can supply
 * its dependencies.
 */
package app.service.injectors;

import com.rallerex.vyprvpn.app.service.VyprOnBootJobService;

public interface VyprOnBootJobServiceInjector {
    void inject(VyprOnBootJobService vyprOnBootJobService);
}

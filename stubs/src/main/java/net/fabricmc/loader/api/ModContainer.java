// Stand-in for the Fabric loader's ModContainer: a mod found on the class path.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Optional;

public interface ModContainer {
    Optional<Path> findPath(String file);
}

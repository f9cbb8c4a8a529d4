// Stand-in of the platform's kd.bos.service.ServiceFactory, written for this module: finds services through java.util.ServiceLoader.
package kd.bos.service;

import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.KDException;

/**
 * The first provider listed in META-INF/services for the interface, created once.
 */
public class ServiceFactory {
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    public static <T> T getService(Class<T> serviceClass) {
        return serviceClass.cast(SERVICES.computeIfAbsent(serviceClass, c -> ServiceLoader.load(c).findFirst()
                .orElseThrow(() -> new KDException("No provider of " + c.getName()))));
    }
}

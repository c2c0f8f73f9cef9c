// Stand-in for Forge: loads the mods once. It finds each mod file by its META-INF/mods.toml, scans
// its classes, constructs every @Mod class with a mod bus of its own, registers each
// @Mod.EventBusSubscriber class on the bus it names for the side it names, then fires registration,
// and on a client makes the client and asks the mods for their entity renderers.
package net.minecraftforge.fml;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

public final class ModLoader {
    private static final Map<String, IEventBus> MOD_BUSES = new LinkedHashMap<>();
    private static boolean loaded;

    private ModLoader() {
    }

    public static synchronized void load(Dist dist) {
        if (loaded) {
            return;
        }
        loaded = true;
        List<Class<?>> classes = scanModFiles();
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null) {
                IEventBus bus = new EventBus();
                MOD_BUSES.put(mod.value(), bus);
                FMLJavaModLoadingContext.set(bus);
                try {
                    type.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Could not construct mod " + mod.value(), e);
                } finally {
                    FMLJavaModLoadingContext.set(null);
                }
            }
        }
        for (Class<?> type : classes) {
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber != null && List.of(subscriber.value()).contains(dist)) {
                // An empty modid looks up a mod named "" here and gets null if there is none;
                // Forge uses the id of the mod that holds the class.
                IEventBus bus = subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD
                        ? MOD_BUSES.get(subscriber.modid()) : MinecraftForge.EVENT_BUS;
                bus.register(type);
            }
        }
        for (IForgeRegistry<?> registry : ForgeRegistries.ALL) {
            MOD_BUSES.values().forEach(bus -> bus.post(new RegisterEvent(registry)));
        }
        if (dist == Dist.CLIENT) {
            new Minecraft();
            MOD_BUSES.values().forEach(bus -> bus.post(new EntityRenderersEvent.RegisterRenderers()));
        }
    }

    private static List<Class<?>> scanModFiles() {
        List<Class<?>> classes = new ArrayList<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            for (URL toml : Collections.list(loader.getResources("META-INF/mods.toml"))) {
                List<String> names = new ArrayList<>();
                if (toml.getProtocol().equals("jar")) {
                    ((JarURLConnection) toml.openConnection()).getJarFile().stream()
                            .forEach(entry -> names.add(entry.getName()));
                } else {
                    Path root = Paths.get(toml.toURI()).getParent().getParent();
                    try (Stream<Path> files = Files.walk(root)) {
                        files.forEach(file -> names.add(root.relativize(file).toString().replace(File.separatorChar, '/')));
                    }
                }
                for (String name : names) {
                    if (name.endsWith(".class") && !name.endsWith("module-info.class")) {
                        classes.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, loader));
                    }
                }
            }
        } catch (IOException | URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException("Could not scan the mod files", e);
        }
        return classes;
    }
}

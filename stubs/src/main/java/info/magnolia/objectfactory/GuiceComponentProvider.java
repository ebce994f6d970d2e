/* Stand-in for the host CMS API (not the real host): component provider on Guice. */
package info.magnolia.objectfactory;

import info.magnolia.context.Context;
import info.magnolia.context.MgnlContext;
import info.magnolia.context.WebContext;
import info.magnolia.event.EventBus;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Qualifier;
import javax.inject.Singleton;

import com.google.inject.AbstractModule;
import com.google.inject.BindingAnnotation;
import com.google.inject.ConfigurationException;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.name.Names;

/**
 * Mapped types (interface to implementation, or a module class to itself) are singletons of this provider.
 * Context and WebContext are the current ones at injection time; EventBus named "system", "admincentral"
 * and "subapp" are one bus per name. Other concrete classes are made by Guice, or, where Guice cannot
 * (no @Inject constructor), through their greediest constructor (any visibility) whose arguments can all be resolved.
 */
public class GuiceComponentProvider implements ComponentProvider {

    private final Map<Class<?>, Class<?>> mappings;
    private final Map<Class<?>, Object> singletons = new HashMap<>();
    private final Map<String, EventBus> eventBuses = new HashMap<>();
    private final Injector injector;

    public GuiceComponentProvider(Map<Class<?>, Class<?>> mappings) {
        this.mappings = new HashMap<>(mappings);
        for (String name : Arrays.asList("system", "admincentral", "subapp")) {
            eventBuses.put(name, new EventBus());
        }
        injector = Guice.createInjector(new AbstractModule() {
            @Override
            protected void configure() {
                bind(ComponentProvider.class).toInstance(GuiceComponentProvider.this);
                bind(Context.class).toProvider((com.google.inject.Provider<Context>) MgnlContext::getInstance);
                bind(WebContext.class).toProvider((com.google.inject.Provider<WebContext>) MgnlContext::getWebContext);
                eventBuses.forEach((name, bus) -> bind(EventBus.class).annotatedWith(Names.named(name)).toInstance(bus));
                GuiceComponentProvider.this.mappings.keySet().forEach(this::bindMapped);
            }

            private <T> void bindMapped(Class<T> type) {
                bind(type).toProvider((com.google.inject.Provider<T>) () -> type.cast(singleton(GuiceComponentProvider.this.mappings.get(type))));
            }
        });
    }

    public EventBus getEventBus(String name) {
        return eventBuses.get(name);
    }

    @Override
    public <T> T getComponent(Class<T> type) {
        try {
            return injector.getInstance(type);
        } catch (ConfigurationException e) {
            Class<?> impl = getImplementation(type);
            if (!isConcrete(impl)) {
                throw new IllegalArgumentException("No component for " + type.getName(), e);
            }
            return type.cast(impl.isAnnotationPresent(Singleton.class) ? singleton(impl) : create(impl));
        }
    }

    @Override
    public <T> T newInstance(Class<T> type, Object... parameters) {
        return type.cast(create(getImplementation(type), parameters));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Class<? extends T> getImplementation(Class<T> type) {
        return (Class<? extends T>) mappings.getOrDefault(type, type);
    }

    private synchronized Object singleton(Class<?> impl) {
        Object instance = singletons.get(impl);
        if (instance == null) {
            instance = create(impl);
            singletons.put(impl, instance);
        }
        return instance;
    }

    private Object create(Class<?> impl, Object... parameters) {
        if (!isConcrete(impl)) {
            throw new IllegalArgumentException("No implementation for " + impl.getName());
        }
        List<Constructor<?>> candidates = new ArrayList<>();
        Arrays.stream(impl.getDeclaredConstructors()).filter(c -> isInject(c)).forEach(candidates::add);
        Arrays.stream(impl.getDeclaredConstructors()).filter(c -> !isInject(c) && !c.isSynthetic())
                .sorted(Comparator.comparingInt((Constructor<?> c) -> c.getParameterCount()).reversed()).forEach(candidates::add);
        RuntimeException failure = new IllegalArgumentException("No usable constructor in " + impl.getName());
        for (Constructor<?> constructor : candidates) {
            Object[] args;
            try {
                args = arguments(constructor, parameters);
            } catch (UnresolvedException e) {
                failure = e;
                continue;
            }
            try {
                constructor.setAccessible(true);
                return constructor.newInstance(args);
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        throw failure;
    }

    private Object[] arguments(Constructor<?> constructor, Object[] parameters) {
        Parameter[] declared = constructor.getParameters();
        Object[] args = new Object[declared.length];
        boolean[] used = new boolean[parameters.length];
        for (int i = 0; i < declared.length; i++) {
            Class<?> type = wrap(declared[i].getType());
            int match = -1;
            for (int j = 0; j < parameters.length && match < 0; j++) {
                if (!used[j] && type.isInstance(parameters[j])) {
                    match = j;
                }
            }
            if (match >= 0) {
                used[match] = true;
                args[i] = parameters[match];
            } else {
                args[i] = resolve(declared[i].getParameterizedType(), qualifier(declared[i].getAnnotations()));
            }
        }
        return args;
    }

    private Object resolve(Type type, Annotation qualifier) {
        Class<?> raw = type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType() : type instanceof Class ? (Class<?>) type : Object.class;
        if ((raw == Provider.class || raw == com.google.inject.Provider.class) && type instanceof ParameterizedType) {
            Type target = ((ParameterizedType) type).getActualTypeArguments()[0];
            return (com.google.inject.Provider<Object>) () -> resolve(target, qualifier);
        }
        try {
            Key<?> key = qualifier == null ? Key.get(type) : Key.get(type, qualifier);
            return injector.getInstance(key);
        } catch (ConfigurationException e) {
            if (qualifier == null && isConcrete(raw)) {
                try {
                    return create(raw);
                } catch (UnresolvedException | IllegalArgumentException inner) {
                    throw new UnresolvedException(type, inner);
                }
            }
            throw new UnresolvedException(type, e);
        }
    }

    private static Annotation qualifier(Annotation[] annotations) {
        for (Annotation annotation : annotations) {
            Class<? extends Annotation> kind = annotation.annotationType();
            if (kind.isAnnotationPresent(Qualifier.class) || kind.isAnnotationPresent(BindingAnnotation.class)) {
                return annotation;
            }
        }
        return null;
    }

    private static boolean isInject(Constructor<?> constructor) {
        return constructor.isAnnotationPresent(Inject.class) || constructor.isAnnotationPresent(com.google.inject.Inject.class);
    }

    private static boolean isConcrete(Class<?> type) {
        return !type.isInterface() && !type.isPrimitive() && !Modifier.isAbstract(type.getModifiers()) && !type.isArray();
    }

    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        return type == int.class ? Integer.class : type == boolean.class ? Boolean.class : type == long.class ? Long.class
                : type == double.class ? Double.class : type == float.class ? Float.class : type == char.class ? Character.class
                : type == short.class ? Short.class : type == byte.class ? Byte.class : Void.class;
    }

    private static class UnresolvedException extends RuntimeException {
        UnresolvedException(Type type, Exception cause) {
            super("Cannot resolve " + type.getTypeName(), cause);
        }
    }
}

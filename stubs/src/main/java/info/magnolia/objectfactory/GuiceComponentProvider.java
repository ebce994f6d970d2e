/* Stand-in for the host CMS API (not the real host): component provider on Guice. */
package info.magnolia.objectfactory;

import info.magnolia.context.Context;
import info.magnolia.context.MgnlContext;
import info.magnolia.context.WebContext;
import info.magnolia.event.EventBus;

import java.lang.annotation.Annotation;
import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Qualifier;
import javax.inject.Singleton;

import com.google.inject.BindingAnnotation;
import com.google.inject.ConfigurationException;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.name.Names;

// Mapped types are singletons; a class Guice cannot make is made through its greediest resolvable constructor.
public class GuiceComponentProvider implements ComponentProvider {

    private final Map<Class<?>, Class<?>> mappings;
    private final Map<Class<?>, Object> singletons = new HashMap<>();
    private final Injector injector;

    @SuppressWarnings("unchecked")
    public GuiceComponentProvider(Map<Class<?>, Class<?>> mappings) {
        this.mappings = mappings;
        injector = Guice.createInjector(binder -> {
            binder.bind(ComponentProvider.class).toInstance(this);
            binder.bind(Context.class).toProvider((Provider<Context>) MgnlContext::getInstance);
            binder.bind(WebContext.class).toProvider((Provider<WebContext>) MgnlContext::getWebContext);
            for (String name : List.of("system", "admincentral", "subapp")) {
                binder.bind(EventBus.class).annotatedWith(Names.named(name)).toInstance(new EventBus());
            }
            for (Class<?> type : mappings.keySet()) {
                binder.bind((Class<Object>) type).toProvider((Provider<Object>) () -> singleton(mappings.get(type)));
            }
        });
    }

    public EventBus getEventBus(String name) {
        return injector.getInstance(Key.get(EventBus.class, Names.named(name)));
    }

    @Override
    public <T> T getComponent(Class<T> type) {
        try {
            return injector.getInstance(type);
        } catch (ConfigurationException e) {
            Class<?> impl = getImplementation(type);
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
        List<Constructor<?>> candidates = new ArrayList<>(List.of(impl.getDeclaredConstructors()));
        candidates.removeIf(Constructor::isSynthetic);
        candidates.sort(Comparator.comparing((Constructor<?> c) -> !isInject(c)).thenComparing(c -> -c.getParameterCount()));
        RuntimeException failure = new IllegalArgumentException("No usable constructor in " + impl.getName());
        for (Constructor<?> constructor : candidates) {
            Object[] args;
            try {
                args = arguments(constructor, parameters);
            } catch (Unresolved e) {
                failure = e;
                continue;
            }
            try {
                constructor.setAccessible(true);
                return constructor.newInstance(args);
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof RuntimeException cause ? cause : new IllegalStateException(e.getCause());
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
            Class<?> type = MethodType.methodType(declared[i].getType()).wrap().returnType();
            int match = 0;
            while (match < parameters.length && (used[match] || !type.isInstance(parameters[match]))) {
                match++;
            }
            if (match < parameters.length) {
                used[match] = true;
                args[i] = parameters[match];
            } else {
                args[i] = resolve(declared[i].getParameterizedType(), qualifier(declared[i].getAnnotations()));
            }
        }
        return args;
    }

    private Object resolve(Type type, Annotation qualifier) {
        Class<?> raw = type instanceof ParameterizedType p ? (Class<?>) p.getRawType() : type instanceof Class<?> c ? c : Object.class;
        if ((raw == Provider.class || raw == com.google.inject.Provider.class) && type instanceof ParameterizedType p) {
            Type target = p.getActualTypeArguments()[0];
            return (com.google.inject.Provider<Object>) () -> resolve(target, qualifier);
        }
        try {
            Key<?> key = qualifier == null ? Key.get(type) : Key.get(type, qualifier);
            return injector.getInstance(key);
        } catch (ConfigurationException e) {
            if (qualifier == null && isConcrete(raw)) {
                try {
                    return create(raw);
                } catch (Unresolved | IllegalArgumentException inner) {
                    throw new Unresolved(inner);
                }
            }
            throw new Unresolved(e);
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
        return !type.isInterface() && !type.isPrimitive() && !type.isArray() && !Modifier.isAbstract(type.getModifiers());
    }

    private static class Unresolved extends RuntimeException {
        Unresolved(Exception cause) {
            super(cause);
        }
    }
}

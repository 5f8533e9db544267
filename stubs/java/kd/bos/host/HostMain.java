/*
 * Stand-in for the host platform's part of the start: takes a service name, a method name and
 * string arguments, gets the service from the module's ServiceFactory, calls the method and prints
 * the result as JSON (a String result is printed as it is, since the services answer in JSON).
 */
package kd.bos.host;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.taxc.itp.servicehelper.ServiceFactory;

public class HostMain {

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: SERVICE METHOD [ARG...]");
            System.exit(2);
        }
        String[] methodArgs = Arrays.copyOfRange(args, 2, args.length);
        try {
            Object service = ServiceFactory.getService(args[0]);
            Method method = findMethod(service.getClass(), args[1], methodArgs.length);
            Object result = method.invoke(service, (Object[]) methodArgs);
            System.out.println(result instanceof String ? result : SerializationUtils.toJsonString(result));
        } catch (InvocationTargetException e) {
            fail(e.getCause());
        } catch (RuntimeException e) {
            fail(e);
        }
    }

    private static Method findMethod(Class<?> type, String name, int argCount) throws NoSuchMethodException {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == argCount
                    && Arrays.stream(method.getParameterTypes()).allMatch(String.class::equals)) {
                return method;
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name + " with " + argCount + " string arguments");
    }

    private static void fail(Throwable error) {
        System.out.println(error.getMessage());
        System.exit(1);
    }
}

/*
 * Finds a method by name and parameter types on the object's class or its superclasses, makes it
 * accessible and invokes it. It returns null when the object is null, the name is empty, or no
 * class declares a match.
 */
package com.obtatec.sketchtree.handygridview;

import android.text.TextUtils;

import java.lang.reflect.Method;

public class ReflectUtil {
    /**
     * reflect method and invoke
     * 
     * @param obj    
     *                methodName: method name
     *                paramValues: param values
     *                paramTypes: param value's type
     * @return value that reflected invoke.
     */
    public static Object invokeMethod(Object obj, String methodName,
            Object[] paramValues, Class[] paramTypes) {
        Object result = null;
        if(obj == null || TextUtils.isEmpty(methodName))
        {
            return null;
        }
        Method method = null;
        // The search stops before Object, so methods declared only on Object are not found, and
        // the nearest class that declares a match wins.
        for (Class<?> cl = obj.getClass(); cl != Object.class; cl = cl
                .getSuperclass()) {
            try {

                method = cl.getDeclaredMethod(methodName, paramTypes);
            } catch (Exception e) {
                continue;
            }
            break;
        }

        if (method != null) {
            method.setAccessible(true);
        } else
            return null;
        try {
            result = method.invoke(obj, paramValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}

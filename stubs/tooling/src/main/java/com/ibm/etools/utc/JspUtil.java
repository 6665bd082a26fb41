/* Stand-in for the test client's page helpers, which can't be had here: the members of a class or
   object the pages list, by reflection (public members, sorted by their signatures). */
package com.ibm.etools.utc;

import com.ibm.etools.utc.model.ClassModel;
import com.ibm.etools.utc.model.ConstructorModel;
import com.ibm.etools.utc.model.MethodModel;
import com.ibm.etools.utc.model.ObjectModel;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public final class JspUtil {
    private JspUtil() {
    }

    /** The object's public methods. */
    public static List getMethods(ObjectModel model) {
        List<Object> methods = new ArrayList<Object>();
        for (Method method : sorted(model.getUnderlyingClass().getMethods()))
            methods.add(new MethodModel(method));
        return methods;
    }

    /** The class's public constructors, then its public static methods. */
    public static List getClassMethods(ClassModel model) {
        List<Object> members = new ArrayList<Object>();
        for (Constructor constructor : sorted(model.getUnderlyingClass().getConstructors()))
            members.add(new ConstructorModel(constructor));
        for (Method method : sorted(model.getUnderlyingClass().getMethods()))
            if (Modifier.isStatic(method.getModifiers()))
                members.add(new MethodModel(method));
        return members;
    }

    private static <T> T[] sorted(T[] members) {
        Arrays.sort(members, Comparator.comparing(Object::toString));
        return members;
    }
}

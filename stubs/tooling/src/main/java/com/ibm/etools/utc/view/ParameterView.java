/* Stand-in for the test client's parameter view, which can't be had here: the parameter form of a
   call (a method of a class or object, or a constructor); the page that shows the form, its page
   number and the object chosen for it (by index) is not here. */
package com.ibm.etools.utc.view;

import com.ibm.etools.utc.model.ClassModel;
import com.ibm.etools.utc.model.ConstructorModel;
import com.ibm.etools.utc.model.MethodModel;

public class ParameterView {
    private Object member;

    public ParameterView(int page) {
    }

    public ParameterView(ClassModel classModel, MethodModel method, Object object) {
        this.member = method;
    }

    public ParameterView(ClassModel classModel, MethodModel method) {
        this(classModel, method, null);
    }

    public ParameterView(ClassModel classModel, ConstructorModel constructor) {
        this.member = constructor;
    }

    /** The method or constructor the form calls. */
    public Object getMember() {
        return member;
    }

    public void selectObject(int index) {
        if (index < 0)
            throw new IllegalArgumentException("no object " + index);
    }
}

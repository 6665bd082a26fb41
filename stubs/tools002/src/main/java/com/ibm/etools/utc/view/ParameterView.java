/* Stand-in for the test client's parameter view, which can't be had here: the parameter form of a
   call (a method of a class or object, or a constructor), on one page, with the object chosen from
   the client's list of objects (by index). */
package com.ibm.etools.utc.view;

import com.ibm.etools.utc.model.ClassModel;
import com.ibm.etools.utc.model.ConstructorModel;
import com.ibm.etools.utc.model.MethodModel;

public class ParameterView {
    private final int page;
    private int selectedObject = -1;
    private ClassModel classModel;
    private Object member;
    private Object object;

    public ParameterView(int page) {
        this.page = page;
    }

    public ParameterView(ClassModel classModel, MethodModel method, Object object) {
        this(0);
        this.classModel = classModel;
        this.member = method;
        this.object = object;
    }

    public ParameterView(ClassModel classModel, MethodModel method) {
        this(classModel, method, null);
    }

    public ParameterView(ClassModel classModel, ConstructorModel constructor) {
        this(0);
        this.classModel = classModel;
        this.member = constructor;
    }

    public ClassModel getClassModel() {
        return classModel;
    }

    /** The method or constructor the form calls. */
    public Object getMember() {
        return member;
    }

    public int getPage() {
        return page;
    }

    public int getSelectedObject() {
        return selectedObject;
    }

    public void selectObject(int index) {
        if (index < 0)
            throw new IllegalArgumentException("no object " + index);
        selectedObject = index;
    }
}

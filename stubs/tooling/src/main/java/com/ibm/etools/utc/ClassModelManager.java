/* Stand-in for the test client's model manager, which can't be had here: the classes and objects
   the client holds, by index. */
package com.ibm.etools.utc;

import com.ibm.etools.utc.model.ClassModel;

import java.util.ArrayList;
import java.util.List;

public class ClassModelManager {
    private final List<ClassModel> models = new ArrayList<ClassModel>();

    public void addModel(ClassModel model) {
        models.add(model);
    }

    public ClassModel getModel(int index) {
        return models.get(index);
    }

    public int indexOf(ClassModel model) {
        return models.indexOf(model);
    }

    public void removeModel(int index) {
        models.remove(index);
    }
}

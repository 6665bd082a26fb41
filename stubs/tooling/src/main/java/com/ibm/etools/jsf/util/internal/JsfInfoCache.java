/* Stand-in for the JSF tools' info cache, which can't be had here: the jsfinfo root of one
   project and the faces-config documents loaded for it. */
package com.ibm.etools.jsf.util.internal;

import com.ibm.etools.jsf.util.internal.jsfinfo.JsfinfoType;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.w3c.dom.Document;

public class JsfInfoCache {
    private JsfinfoType jsfinfo;
    public final List<Document> facesConfigs = new ArrayList<>();

    public JsfInfoCache(IProject project) {
    }

    public JsfinfoType getJsfinfo() {
        return jsfinfo;
    }

    public void setJsfinfo(JsfinfoType jsfinfo) {
        this.jsfinfo = jsfinfo;
    }
}

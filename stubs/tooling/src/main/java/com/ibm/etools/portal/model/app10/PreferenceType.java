/* Stand-in for the portal tools' portlet deployment-descriptor model (JSR 168 preference), which can't be had here:
   the getters the portlet wizard reads. */
package com.ibm.etools.portal.model.app10;

import java.util.List;

public interface PreferenceType {
    NameType getName();

    List<ValueType> getValue();
}

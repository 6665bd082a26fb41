/* Stand-in for the JSF tools' faces-config model factory, which no registry serves in a release
   that fits: a factory whose package is an empty EMF package under the faces-config namespace. */
package org.eclipse.jst.jsf.facesconfig.emf;

import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;

public interface FacesConfigFactory {
    FacesConfigFactory eINSTANCE = new FacesConfigFactory() {
        private final EPackage facesConfigPackage = createPackage();

        private EPackage createPackage() {
            EPackage p = EcoreFactory.eINSTANCE.createEPackage();
            p.setName("facesconfig");
            p.setNsPrefix("facesconfig");
            p.setNsURI("http://www.eclipse.org/webtools/jsf/schema/facesconfig.xsd");
            return p;
        }

        public EPackage getFacesConfigPackage() {
            return facesConfigPackage;
        }
    };

    EPackage getFacesConfigPackage();
}

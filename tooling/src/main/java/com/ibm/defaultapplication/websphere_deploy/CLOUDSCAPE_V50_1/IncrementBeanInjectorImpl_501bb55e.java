/*
 * Copies fields from a concrete Increment bean, or from a key object, into the IndexedRecord that
 * the INCREMENT function set reads. The primary key always goes at index 0, and the value goes at
 * index 1 for operations that bind it.
 */
package com.ibm.defaultapplication.websphere_deploy.CLOUDSCAPE_V50_1;

import com.ibm.defaultapplication.ConcreteIncrement_501bb55e;
import com.ibm.defaultapplication.IncrementKey;
import com.ibm.defaultapplication.websphere_deploy.IncrementBeanInjector_501bb55e;
import com.ibm.ws.ejbpersistence.beanextensions.ConcreteBean;

import javax.resource.cci.IndexedRecord;

public class IncrementBeanInjectorImpl_501bb55e implements IncrementBeanInjector_501bb55e {

    public IncrementBeanInjectorImpl_501bb55e() {
        super();
    }

    public void ejbCreate(ConcreteBean concreteBean, IndexedRecord pkRecord) {
        ConcreteIncrement_501bb55e bean = (ConcreteIncrement_501bb55e) concreteBean;
        pkRecord.set(0, bean.getPrimaryKey());
        // The value is boxed as Integer because the function set casts record index 1 to Integer.
        pkRecord.set(1, new Integer((bean.getTheValue())));
    }

    public void ejbStore(ConcreteBean concreteBean, IndexedRecord pkRecord) {


        ConcreteIncrement_501bb55e bean = (ConcreteIncrement_501bb55e) concreteBean;


        pkRecord.set(0, bean.getPrimaryKey());

        // set container field -- theValue
        pkRecord.set(1, new Integer((bean.getTheValue())));

    }

    public void ejbRemove(ConcreteBean concreteBean, IndexedRecord pkRecord) {


        ConcreteIncrement_501bb55e bean = (ConcreteIncrement_501bb55e) concreteBean;


        // Remove binds only the key, so index 1 is left untouched.
        pkRecord.set(0, bean.getPrimaryKey());

    }

    public void ejbFindByPrimaryKey(Object pkObject, IndexedRecord pkRecord) {


        IncrementKey castPK = (IncrementKey) pkObject;
        // Reads the public primaryKey field of the key object; only index 0 is set, matching what
        // the finders bind.
        pkRecord.set(0, castPK.primaryKey);
    }

    public void readReadChecking(ConcreteBean concreteBean, IndexedRecord pkRecord) {


        ConcreteIncrement_501bb55e bean = (ConcreteIncrement_501bb55e) concreteBean;


        pkRecord.set(0, bean.getPrimaryKey());


        // Both key and current value are set because the read check matches on both columns.
        pkRecord.set(1, new Integer((bean.getTheValue())));

    }

}

/*
 * Renders an expandable table row for a JavaBean-typed value and builds the object that value
 * stands for. The bean's metadata is introspected once, in the constructor. The resulting BeanInfo
 * supplies the row label and the writable properties offered as children. createObject takes a
 * chosen existing object first, then a chosen constructor, and otherwise instantiates the bean
 * with Beans.instantiate.
 */
package com.ibm.etools.utc.form;

import com.ibm.etools.utc.model.ClassModel;
import com.ibm.etools.utc.model.ConstructorModel;
import com.ibm.etools.utc.model.ObjectModel;
import com.ibm.etools.utc.model.ReflectionObjectModel;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.Beans;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.List;
import java.util.Vector;

public class BeanForm extends GenericForm {

	/**
	 * Both fields are set once in the constructor; the descriptor gives the row label and the
	 * BeanInfo gives the property list.
	 */
	private BeanInfo fBeanInfo;
	private BeanDescriptor fBeanDescriptor;

	public BeanForm(Integer childID, ClassModel classModel, IFormEngine engine, IForm parent) {
		super(
			childID,
			classModel.getUnderlyingClass(),
			classModel.getName(),
			classModel,
			engine,
			parent,
			2,
			1,
			false);

		try {
			fBeanInfo = Introspector.getBeanInfo(fClass);
		} catch (IntrospectionException exc) {
		}
		fBeanDescriptor = fBeanInfo.getBeanDescriptor();

	}

	/**
	 * @see GenericForm#addEntryHTML()
	 */
	protected void addEntryHTML() {

		tr();

		// A parameter row puts its twist control in the first column. A nested row is indented by
		// one spacer plus one more for each level above 1, so a level-3 row gets three spacers.
		if (isParameter()) {
			if (getExpandChildren())
				twistOpen(FIRSTTWIST_CELLS);
			else
				twistClose(FIRSTTWIST_CELLS);
		} else {

			firstSpacer(8);
			for (int i = 1; i < getLevel(); i++)
				spacer(8);

			if (!getExpandChildren())
				twistClose(TWIST_CELLS);
			else
				twistOpen(TWIST_CELLS);
		}

		label(fBeanDescriptor.getName(), getLabelColSpan());

		if (!getExpandChildren())
			expandButton();
		else
			contractButton();

		for (int i = 0; i < getPostSpacerNumber(); i++)
			spacer(11);

		List objectValues = getObjects();
		int size = objectValues.size();
		// A drop-down appears only on a collapsed row with at least one choice; otherwise an empty
		// cell keeps the columns aligned.
		if (size > 0 && !getExpandChildren()) {
			createObjectDropDown(INNERTABLE_CELLS);
		} else
			innerTableCell();
		List constructorValues = getConstructors();
		size = constructorValues.size();
		if (size > 0 && !getExpandChildren()) {
			createConstructorDropDown(OUTERTABLE_CELLS);
		} else
			outerTableCell();
	}

	protected Vector getObjectChildren() {
		PropertyDescriptor[] propertyDescriptors = fBeanInfo.getPropertyDescriptors();
		Vector children = new Vector();
		ConstructorModel model = this.getChosenConstructorModel();
		if (model != null) {
			children.addElement(model);
		}
		else
			for (int i = 0; i < propertyDescriptors.length; i++) {
				// Only properties with a setter become children, since a read-only property cannot
				// be set on the new bean.
				if (propertyDescriptors[i].getWriteMethod() != null) {
					children.addElement(propertyDescriptors[i]);
				}
			}
		return children;
	}

	/**
	 * @see GenericForm#addExitHTML()
	 */
	protected void addExitHTML() {
		endtr();
	}

	public ObjectModel createObject() {
		Object newObject = null;
		ObjectModel returnObject = null;
		if (this.getChosenObjectModel() != null)
			returnObject = this.getChosenObjectModel();
		else if (isChosenConstructor())
			returnObject = new ReflectionObjectModel(fClass, null);
		else {
			try {
				// Beans.instantiate uses the bean class's own loader; if it throws, the model
				// wraps a null object.
				newObject = Beans.instantiate(fClass.getClassLoader(), fClass.getName());
			} catch (Exception exc) {
			}
			returnObject = new ReflectionObjectModel(fClass, newObject);
		}

		return returnObject;
	}

}

package com.ibm.etools.utc.form;

import com.ibm.etools.utc.UTCClassLoader;
import com.ibm.etools.utc.model.ClassModel;
import com.ibm.etools.utc.model.ConstructorModel;
import com.ibm.etools.utc.model.ObjectModel;
import com.ibm.etools.utc.model.ReflectionClassModel;
import com.ibm.etools.utc.model.ReflectionObjectModel;

import java.util.List;
import java.util.Vector;

/**
 * This class is responsible for displaying and setting java collection fields.
 */
public class CollectionForm extends ObjectAddingFormImpl {
	protected Class fChildClass;

	/**
	 * This constructor creates a new CollectionForm.
	 *
	 * @param childId java.lang.Integer
	 * @param classModel ClassModel
	 * @param form IFormEngine
	 * @param parent IForm
	 */
	public CollectionForm(Integer childId, ClassModel classModel, IFormEngine form, IForm parent) {
		super(childId, classModel.getUnderlyingClass(), classModel.getName(), classModel, form, parent, 3, 1);
	}
	public static String OBJECT_TYPE = " Object Type"; //$NON-NLS-1$
	/**
	 * This method adds the HTML that specifies the entry row
	 * for a generic object.
	 */
	public void addEntryHTML() {

		tr();

		// An interface gets plain spacers instead of twist and expand controls.
		if (isParameter()) {
			if (isInterface())
				firstSpacer(8);
			else {
				if (getExpandChildren())
					twistOpen(FIRSTTWIST_CELLS);
				else
					twistClose(FIRSTTWIST_CELLS);
			}
		} else {
			firstSpacer(8);
			for (int i = 1; i < getLevel(); i++)
				spacer(8);

			if (isInterface())
				spacer(8);
			else {
				if (!getExpandChildren())
					twistClose(TWIST_CELLS);
				else
					twistOpen(TWIST_CELLS);
			}
		}

		label(getName(), getLabelColSpan());

		if (isInterface())
			spacer(8);
		else {
			if (!getExpandChildren())
				expandButton();
			else
				contractButton();
		}

		if (!isParameter() && !getExpandChildren())
			spacer(8);

		// An expanded, instantiable collection shows an add button and an empty text input keyed
		// by this form's ID.
		if (getExpandChildren() && !isChosenConstructor() && !isInterface()) {
			spacer(2);
			addButton();
			textInput(getID(), "");
		}

		// When expanded but not addable, empty cells keep the row's column count.
		if (getExpandChildren() && (isChosenConstructor() || isInterface())) {
			spacer(8);
			innerTableCell();
			outerTableCell();
		}

		List objectValues = getObjects();
		int size = objectValues.size();
		// When expanded, no drop-down or padding cells are added for objects or constructors.
		if (size > 0 && !getExpandChildren()) {
			createObjectDropDown(INNERTABLE_CELLS);
		} else if (size == 0 && !getExpandChildren()) {
			innerTableCell();
		}

		List constructorValues = getConstructors();
		size = constructorValues.size();
		if (size > 0 && !getExpandChildren()) {
			createConstructorDropDown(OUTERTABLE_CELLS);
		} else if (size == 0 && !getExpandChildren()) {
			outerTableCell();
		}

	}
	/**
	 * This method adds the HTML that completes the entry row.
	 */
	public void addExitHTML() {
		endtr();
	}

	// Returns the chosen constructor model, or else the child models.
	public Vector getObjectChildren() {
		Vector children = new Vector();
		ConstructorModel model = getChosenConstructorModel();
		if (model != null) {
			children.addElement(model);
		} else {
			children = getChildren();
		}
		return children;
	}

	public ObjectModel createObject() {
		ObjectModel returnObject = null;
		Object newObject = null;
		if (getChosenObjectModel() != null)
			returnObject = getChosenObjectModel();
		else if (isChosenConstructor())
			returnObject = new ReflectionObjectModel(fClass, null);
		else {
			try {
				// Needs an accessible no-argument constructor. Any failure leaves the model with a
				// null object.
				newObject = fClass.newInstance();
			} catch (Exception exc) {
			}
			returnObject = new ReflectionObjectModel(fClass, newObject);
		}

		return returnObject;
	}
	/**
	 * Adds a child model for the class named by the child object name.
	 */
	public void addChild() {
		ReflectionClassModel newModel = null;
		try {
			ClassLoader cl = UTCClassLoader.getClassLoader();
			// Loads through the UTC class loader so delegate classpath entries are visible. true
			// runs static initializers. On failure fChildClass keeps its earlier value, null at
			// first.
			fChildClass = Class.forName(fChildObjectName, true, cl);
		} catch (java.lang.Exception exc) {
			return;
		}

		newModel = new ReflectionClassModel(fChildClass);
		if (newModel != null)
			addChildren(newModel);
	}
}

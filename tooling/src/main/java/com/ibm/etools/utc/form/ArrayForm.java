package com.ibm.etools.utc.form;

import com.ibm.etools.utc.model.ClassModel;
import com.ibm.etools.utc.model.ConstructorModel;
import com.ibm.etools.utc.model.ObjectModel;
import com.ibm.etools.utc.model.ReflectionClassModel;
import com.ibm.etools.utc.model.ReflectionObjectModel;

import java.lang.reflect.Array;
import java.util.List;
import java.util.Vector;

/**
 * This class is responsible for displaying and setting java array fields.
 */
public class ArrayForm extends ObjectAddingFormImpl {
	private String fArrayName;
	private Object fArrayObject;
	/**
	 * This initializer runs after the superclass constructor, so fClass is already set. The value
	 * is null when fClass is not an array type.
	 */
	protected Class fChildClass = fClass.getComponentType();

	/**
	 * This constructor creates a new ArrayForm.
	 *
	 * @param childId java.lang.Integer
	 * @param classModel ClassModel
	 * @param form IFormEngine
	 * @param parent IForm
	 */
	public ArrayForm(Integer childId, ClassModel classModel, IFormEngine form, IForm parent) {
		super(childId, classModel.getUnderlyingClass(), classModel.getName(), classModel, form, parent, 3, 1);

		setArrayName();
	}
	/**
	 * This method adds the HTML that specifies the entry row.
	 */
	public void addEntryHTML() {
		tr();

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

		label(getName(), getLabelColSpan());
		if (!getExpandChildren())
			expandButton();
		else
			contractButton();

		if (getExpandChildren() && !isChosenConstructor() && !isInterface()) {
			spacer(2);
			addButton();
		} else
			spacer(8);
		List objectValues = getObjects();
		int size = objectValues.size();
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
	/**
	 * This method adds the HTML that completes the entry row.
	 */
	public void addExitHTML() {
		endtr();
	}
	/**
	 * This method sets the array's name by stripping the trailing brackets.
	 */
	private void setArrayName() {
		String arrayName = getName();
		// Expects the name to end in "[]": "int[]" gives "int". A name shorter than two characters
		// throws StringIndexOutOfBoundsException.
		int length = getName().length() - 2;
		fArrayName = arrayName.substring(0, length);
	}

	/**
	 * This method is responsible for creating an object model
	 * when this form requires, through active input by the user,
	 * to set a field value in its parent form's object model.
	 *
	 * @return An object model with this form's fields set.
	 */
	public ObjectModel createObject() {
		ObjectModel returnObject = null;
		// Order of precedence is a chosen existing object, then a chosen constructor (model with a
		// null value), then a new array.
		if (getChosenObjectModel() != null)
			returnObject = getChosenObjectModel();
		else if (isChosenConstructor())
			returnObject = new ReflectionObjectModel(fClass, null);
		else
			{
				// Instantiate the array with one slot per child
				if (fChildClass != null) {
					// The length is the current child count, so no children gives a zero-length
					// array. If fChildClass is null, fArrayObject keeps its earlier value.
					fArrayObject = Array.newInstance(fChildClass, getChildren().size());
				}
				
				returnObject = new ReflectionObjectModel(fClass, fArrayObject);
			}

		return returnObject;
	}
	/**
	 * This method is responsible for setting an array field object
	 * in an array.
	 *
	 * @param setObject Object
	 */
	public void setArrayObject(Object setObject, int index) {
		// Writes into the array built by the last createObject call; before that call fArrayObject
		// is null.
		ArraySetter.setArray(fArrayName, fArrayObject, setObject, index);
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
	
	/**
	 * Adds a child model for the array's component type.
	 */
	public void addChild() {
		ReflectionClassModel newModel = null;
		// Reread on every add, so fChildClass tracks the current fClass.
		fChildClass = fClass.getComponentType();
		
		newModel = new ReflectionClassModel(fChildClass);
		if (newModel != null)
			addChildren(newModel);		
	}
}

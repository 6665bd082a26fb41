/*
 * Classifies an object returned by a JNDI lookup and registers it with the UTC models and views.
 * Each loader returns 3 when it handled the object and -1 otherwise, so the servlet can try the
 * loaders in turn. Remote EJB homes become EJBHomeObjectModel entries in the ClassModelManager,
 * after which the reference view is expanded. Local homes and EJB 3 beans become models in the
 * same way, with no duplicate check. UserTransaction and DataSource objects go to the parameter
 * view instead, and the reference view's EJB tree is reset.
 */
package com.ibm.etools.utc.servlet;

import com.ibm.etools.utc.ClassModelManager;
import com.ibm.etools.utc.UTC;
import com.ibm.etools.utc.UTCClassLoader;
import com.ibm.etools.utc.model.ClassModel;
import com.ibm.etools.utc.model.EJB3ObjectModel;
import com.ibm.etools.utc.model.EJBHomeObjectModel;
import com.ibm.etools.utc.model.EJBLocalHomeObjectModel;
import com.ibm.etools.utc.view.DataSourceObject;
import com.ibm.etools.utc.view.ParameterView;
import com.ibm.etools.utc.view.ReferenceView;
import com.ibm.etools.utc.view.TransactionObject;

import java.util.Iterator;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBMetaData;
import javax.rmi.PortableRemoteObject;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.sql.DataSource;
import javax.transaction.UserTransaction;

public class JNDILookupHelper {

	/**
	 * EJBHome class resolved through classForName, which uses this class's own loader; it is set
	 * on the first jndiEJBLoad call and reused on later calls.
	 */
	static Class ejbHomeClassCache;

	
	/**
	 * Loads a remote EJB from JNDI
	 */
	public static int jndiEJBLoad(HttpServletRequest request, ServletContext context, Object object, ClassModelManager modelManager, UTCServlet utcServlet) {
		Class ejbHomeClass;
		UTC.logEntry("jndiEJBLoad", "Enter");

		//When the property "com.ibm.st.utc.jndilookup.adapt" is true, the object is narrowed before each type check
		if(!Boolean.getBoolean("com.ibm.st.utc.jndilookup.adapt")){
			try {
				UTC.log("Using original code path");
				ClassLoader myclassloader = UTCClassLoader.getClassLoader();
				Class ejbHomeClass2 = Class.forName("javax.ejb.EJBHome", true, myclassloader);
				// ejbHomeClass2 comes from the UTC class loader, while ejbHomeClass comes from
				// this class's loader. The two can be distinct Class objects for the same name, so
				// the object is tested against both.
				ejbHomeClass = ejbHomeClassCache == null ? (ejbHomeClassCache = classForName("javax.ejb.EJBHome")) : ejbHomeClassCache;
				Class userTransactionClass = Class.forName("javax.transaction.UserTransaction", true, myclassloader);
				
				UTC.log("Object cl: " + object.getClass().getClassLoader());
				
				// The EJB2 branch only fetches and logs the home metadata. Its return value is not
				// used, and control continues to the checks below.
				if (ejbHomeClass2.isInstance(object)) {
					JNDILookupHelper.ejbHomeClass2ForJNDI(object, myclassloader, ejbHomeClass2);
				}

				// Only this check and the UserTransaction check return from the method. When
				// neither matches, or an exception is caught, execution falls through to the -1 at
				// the end.
				if (ejbHomeClass.isInstance(object)) {
					return JNDILookupHelper.ejbHomeClassForJNDI(request, context, object, modelManager, ejbHomeClass);
	
				}
				else if (userTransactionClass.isInstance(object)) {
					return JNDILookupHelper.userTransactionClassForJNDI(request, context, object);
	
				}
	
			} catch (Exception e) {
				UTC.log("jndiEJBLoad exception");
				UTC.log(e);
			}
		}else{ 
			// Each type is tested after PortableRemoteObject.narrow, so a remote stub that is not
			// directly an instance can still match. Each narrow has its own try, so a
			// ClassCastException from one type only skips that type.
			try {
				UTC.log("Using new code path");
				ClassLoader myclassloader = UTCClassLoader.getClassLoader();
				Class ejbHomeClass2 = Class.forName("javax.ejb.EJBHome", true, myclassloader);
				ejbHomeClass = ejbHomeClassCache == null ? (ejbHomeClassCache = classForName("javax.ejb.EJBHome")) : ejbHomeClassCache;
				Class userTransactionClass = Class.forName("javax.transaction.UserTransaction", true, myclassloader);
				
				UTC.log("Object cl: " + object.getClass().getClassLoader());
				
				try{
					Object tempObj = PortableRemoteObject.narrow(object, ejbHomeClass2);
					UTC.log("tempObj.getClass().getName(): " + tempObj.getClass().getName());
					UTC.log("tempObj cl: " + tempObj.getClass().getClassLoader());
					if (ejbHomeClass2.isInstance(tempObj)) {
						JNDILookupHelper.ejbHomeClass2ForJNDI(object, myclassloader, ejbHomeClass2); 
					}
				}catch(Exception e){
					UTC.log("ejbHomeClass2 case exception");
					UTC.log(e);
				}
				
				try{
					Object tempObj = PortableRemoteObject.narrow(object, ejbHomeClass);
					UTC.log("tempObj.getClass().getName(): " + tempObj.getClass().getName());
					UTC.log("tempObj cl: " + tempObj.getClass().getClassLoader());
					if (ejbHomeClass.isInstance(tempObj)) {
						// The original object is passed on rather than tempObj, because
						// ejbHomeClassForJNDI narrows it again itself.
						return JNDILookupHelper.ejbHomeClassForJNDI(request, context, object, modelManager, ejbHomeClass);
					}
				}catch(Exception e){
					UTC.log("ejbHomeClass case exception");
					UTC.log(e);
				}

				try{
					Object tempObj = PortableRemoteObject.narrow(object, userTransactionClass);
					UTC.log("tempObj.getClass().getName(): " + tempObj.getClass().getName());
					UTC.log("tempObj cl: " + tempObj.getClass().getClassLoader());
					if (userTransactionClass.isInstance(tempObj)) {
						// The narrowed tempObj is passed here, because userTransactionClassForJNDI
						// casts its argument directly without narrowing.
						return JNDILookupHelper.userTransactionClassForJNDI(request, context, tempObj);
		
					}
				}catch(Exception e){
					UTC.log("userTransactionClass case exception");
					UTC.log(e);
				}
				
			} catch (Exception e) {
				UTC.log("jndiEJBLoad exception");
				UTC.log(e);
			}
		}

		// -1 tells lookup to go on to the local-home and DataSource loaders.
		UTC.logExit("jndiEJBLoad", "exit value: -1");
		return -1;
	}
	
	/**
	 * Loads a remote EJB2 from JNDI
	 */
	private static EJBMetaData ejbHomeClass2ForJNDI(Object object, ClassLoader myclassloader, Class ejbHomeClass2){
		// Narrows the object to EJBHome and returns its EJBMetaData. Any exception is logged and
		// null is returned.
		try {
			UTC.log("ejbHomeClass2 case entry");
			EJBHome home2;
			EJBMetaData meta2;
			ClassLoader cl=myclassloader;
			
			UTC.log("It's an EJB2");
			home2 = (EJBHome)PortableRemoteObject.narrow(object, ejbHomeClass2);
			UTC.log("Home2: " + home2);
			UTC.log("Home2 cl: " + home2.getClass().getClassLoader());
			meta2 = (EJBMetaData)home2.getEJBMetaData();
			UTC.log("Metadata2: " + meta2);
			return meta2;
			
		} catch (Exception e) {
			UTC.log("jndiEJBLoad_ejbHomeClass2 exception");
			UTC.log(e);
		}
		return null;
	}

	
	/**
	 * Loads a remote EJB from JNDI
	 */
	private static int ejbHomeClassForJNDI(HttpServletRequest request, ServletContext context, Object object, ClassModelManager modelManager, Class ejbHomeClass) {
		EJBHome home;
		EJBMetaData meta;
		//remote Home Caller//
		try {
			UTC.log("ejbHomeClass case entry");
			Class clazz;
			
			clazz = ejbHomeClass;
			UTC.log("It's an EJB");
			
			//casts the EJB to the correct home.
			home = (EJBHome)PortableRemoteObject.narrow(object, clazz);
			
			UTC.log("Home: " + home);
			UTC.log("Home cl: " + home.getClass().getClassLoader());
			// The first narrow, to the generic EJBHome, only serves to read the metadata.
			meta = (EJBMetaData)home.getEJBMetaData();
			UTC.log("Metadata: " + meta);

			// Narrowing again to the bean's own home interface class, taken from the metadata,
			// gives a stub of the specific home type for the model.
			clazz = meta.getHomeInterfaceClass();
			EJBHome ejbHome = (EJBHome) PortableRemoteObject.narrow(object,
					clazz);

			ClassModel newModel = null;
			if (ejbHome != null) {
				Class addHomeClass = ejbHome.getEJBMetaData()
						.getHomeInterfaceClass();

				boolean alreadyExists = false;

				// Duplicate check: the home interface class is compared with that of every
				// existing EJBHomeObjectModel. If reading an existing model's metadata throws, the
				// error is logged and that model counts as not matching.
				Iterator it = modelManager.getModels().iterator();
				while (it.hasNext()) {
					ClassModel classModel = (ClassModel) it.next();
					if (classModel instanceof EJBHomeObjectModel) {
						EJBHomeObjectModel homeModel = (EJBHomeObjectModel) classModel;
						try {
							if (addHomeClass.equals(homeModel.getEJBHome()
									.getEJBMetaData().getHomeInterfaceClass()))
								alreadyExists = true;
						} catch (Exception e) {
							UTC.log("jndiEJBLoad_ejbHomeClass exception");
							UTC.log(e);
						}
					}
				}
				if (!alreadyExists) {
					EJBHomeObjectModel newEJBModel = new EJBHomeObjectModel(
							ejbHome);
					modelManager.addModel(newEJBModel);
					newModel = newEJBModel;
				}
			}

			// When a matching model already exists, newModel is still null at this point and is
			// passed on as null.
			UTCServlet.expandEJBObjectOnReferenceView(request, context,
					modelManager, newModel);

			UTC
					.logExit("jndiEJBLoad",
							"exit value: 3");
			// 3 is returned whether or not a new model was added. Any exception in this method
			// returns -1 without logging.
			return 3;
		} catch (Exception e) {
			return -1;
		}
	}

	
	/**
	 * UserTransaction case
	 */
	private static int userTransactionClassForJNDI(HttpServletRequest request, ServletContext context, Object object) {
			try {
				UTC.log("userTransactionClass case entry");
				// If the object is not a UserTransaction, the cast throws ClassCastException,
				// which is caught and gives -1.
				UserTransaction userTransaction = (UserTransaction)object;
	
				UTC.log("User transaction: " + userTransaction);
	
				ParameterView parameterView = UTCServlet
						.getParameterView(request);
				parameterView.addTransactionObject(new TransactionObject(
						userTransaction));
	
				ReferenceView refView = UTCServlet
				.getReferenceView(request);
				// The reference view can be null, and then no tree reset is done.
				if (refView != null)
					refView.resetEJBTree(request, context);
	
				UTC
				.logExit("jndiEJBLoad",
						"exit value: 3");
				return 3;
				
			} catch (Exception e) {
				UTC.log("jndiEJBLoad_userTransactionClass exception");
				UTC.log(e);
			}

		return -1;
	}

	
	/**
	 * instanceof tests against EJBLocalHome as loaded by this class's loader. Unlike the remote
	 * case there is no duplicate check, so every successful call adds another model.
	 */
	public static int jndiEJBLocalLoad(HttpServletRequest request, ServletContext context, Object object, ClassModelManager modelManager, UTCServlet utcServlet) {
		try {
			EJBLocalHome ejbLocalHome; 
			UTC.log("EJB Local Object: " + object);
			if (object instanceof javax.ejb.EJBLocalHome){
				UTC.log("It's an EJB local");
				ejbLocalHome = (EJBLocalHome) object;
				EJBLocalHomeObjectModel newModel = new EJBLocalHomeObjectModel(ejbLocalHome);
				modelManager.addModel(newModel);
				UTCServlet.expandEJBObjectOnReferenceView(request, context,	modelManager, newModel);
				return 3;
			}
		} catch (Exception e) {
			UTC.log(e);
		}
		return -1;
	}
	
	/**
	 * EJB 3 Look up of a remote bean through the given business interface.
	 * 
	 */
	@SuppressWarnings("unchecked")
	public int jndiEJB3Load(HttpServletRequest request, ServletContext context, Object object, String beanInterface, ClassModelManager modelManager, UTCServlet utcServlet) {
		try {
			UTC.log("EJB Object: " + object);
			//remote bean
			UTCClassLoader cl = UTCClassLoader.getClassLoader();
			// The business interface is loaded by name through the UTC loader. A
			// ClassNotFoundException, as for a mistyped interface name, ends in -1.
			Class ifClass = Class.forName(beanInterface, true, cl);
			// The stub for the interface is generated before the narrow. If the narrowed object
			// does not implement the interface, the cast that follows throws and the method
			// returns -1.
			cl.generateStub(ifClass); //Create the stub
			object = PortableRemoteObject.narrow(object, ifClass);
			ifClass.cast(object);
			EJB3ObjectModel newModel = new EJB3ObjectModel(object, ifClass);
			modelManager.addModel(newModel);
			UTCServlet.expandEJBObjectOnReferenceView(request, context, modelManager, newModel);
			return 3;
		}catch(Exception e){
			UTC.log(e);
		}
		return -1;
	}
	
	/**
	 * EJB 3 Look up Local.
	 * 
	 */
	@SuppressWarnings("unchecked")
	public int jndiEJB3LocalLoad(HttpServletRequest request, ServletContext context, Object object, String beanInterface, ClassModelManager modelManager, UTCServlet utcServlet) {
		try {
			UTC.log("EJB Object: " + object);
			//local bean 
			ClassLoader cl = UTCClassLoader.getClassLoader();
			// For a local bean the object is stored as it is, without narrowing or a cast; only
			// the interface class is resolved.
			Class ifClass = Class.forName(beanInterface, true, cl);
			EJB3ObjectModel newModel = new EJB3ObjectModel(object, ifClass);
			modelManager.addModel(newModel);
			UTCServlet.expandEJBObjectOnReferenceView(request, context, modelManager, newModel);
			return 3;
		}catch(Exception e){
			UTC.log(e);
		}
		return -1;
	}

	
	/**
	 * DataSource case
	 */
	public static int jndiDataSourceLoad(HttpServletRequest request, ServletContext context, Object object, ClassModelManager modelManager, UTCServlet utcServlet) {
		try {
			// This is the last loader lookup tries. A non-DataSource object fails the cast here
			// and gives -1.
			DataSource dataSource = (DataSource)object;

			UTC.log("Data source: " + dataSource);

			ParameterView parameterView = UTCServlet
					.getParameterView(request);
			parameterView.addDataSourceObject(new DataSourceObject(
					dataSource));

			ReferenceView refView = UTCServlet
			.getReferenceView(request);
			if (refView != null)
				refView.resetEJBTree(request, context);

			return 3;

		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Class.forName with this class's loader. A ClassNotFoundException becomes a
	 * NoClassDefFoundError carrying it as the cause, and sneakyThrow rethrows any Throwable
	 * without a checked declaration.
	 */
	static Class classForName(String className) { try {
	try { return Class.forName(className); } 
	catch (ClassNotFoundException x) { throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(x); } }
	catch (Throwable t) { throw sneakyThrow(t); }}private static <T extends java.lang.Throwable> RuntimeException sneakyThrow(Throwable t) throws T { throw (T) t; }
	}

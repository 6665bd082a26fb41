/*
 * Walks either a WSDL document or a standalone XSD, following relative imports and schema
 * directives and, for JAX-WS 2.1 or later, base types declared in other schemas, then assigns each
 * discovered schema URI a utility project name. buildModel drives everything: the analyze methods
 * fill xmlObjectInfos with one node per normalized schema URI and dependenciesArray with URI
 * pairs. Those pairs go to SchemaGraph, which yields a dependency set for each URI. Schemas that
 * depend on each other share one project name when a partner already has one, and the rest get
 * fresh names. setTargetJaxWsVersion must be called before buildModel to enable the type scan, and
 * the map getters are meaningful only after buildModel.
 */
package com.ibm.ast.ws.jaxws.xsd;

import com.ibm.ast.ws.jaxws.xsd.graph.SchemaGraph;
import com.ibm.ast.ws.jaxws.xsd.graph.SchemaNode;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.wsdl.Definition;
import javax.wsdl.Import;
import javax.wsdl.Types;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.UnknownExtensibilityElement;
import javax.wsdl.extensions.schema.Schema;

import org.eclipse.core.runtime.IPath;
import org.eclipse.wst.common.uriresolver.internal.util.URIEncoder;
import org.eclipse.wst.ws.internal.parser.discovery.NetUtils;
import org.eclipse.wst.ws.internal.parser.wsil.WebServicesParser;
import org.eclipse.wst.wsdl.XSDSchemaExtensibilityElement;
import org.eclipse.xsd.XSDConcreteComponent;
import org.eclipse.xsd.XSDSchema;
import org.eclipse.xsd.XSDSchemaDirective;
import org.eclipse.xsd.XSDTypeDefinition;
import org.eclipse.xsd.impl.XSDImportImpl;
import org.eclipse.xsd.impl.XSDSchemaImpl;
import org.eclipse.xsd.util.XSDParser;
import org.w3c.dom.Element;

public class XSDModel {
	
	/**
	 * Normalized WSDL URIs already processed. A URI is added before its imports are followed, so
	 * WSDLs that import each other do not recurse forever.
	 */
	private HashSet<String> visitedWSDL = new HashSet<String>();
	private WebServicesParser 	parser;
	private String 				wsdlURI 			= null;
	/**
	 * One node per normalized schema URI, kept in discovery order. Lookups here both stop repeat
	 * parsing and find the parent node when an edge is recorded.
	 */
	private Map<String, XSDNode> xmlObjectInfos 	= new LinkedHashMap<String, XSDNode>();

	private URI xsdURI;

	/**
	 * Each entry is a two-element URI pair. The first element is null when the parent has no node
	 * of its own, which happens for schemas inlined in a WSDL.
	 */
	private ArrayList<String[]> dependenciesArray = new ArrayList<String[]>();
	private HashMap<String, String> uriToProjectMap = new HashMap<String,String>();
	private HashMap<String, String> classToXSDMap = null;
	private HashMap<String, IPath> projectToOutputPathMap;
	/**
	 * Maps each URI to the dependency set SchemaGraph gathers for it. It stays null until
	 * buildModel runs.
	 */
	private Hashtable<String, Hashtable<String, Boolean>> dependenciesGraph;
	
	private String targetJaxWsVersion = null;
	
	private String projectPrefix;
	
	/**
	 * Standalone-schema mode. buildModel takes this path because parser and wsdlURI stay null.
	 */
	public XSDModel(URI xsdURI, String projectPrefix) {
		this.xsdURI = xsdURI;
		this.projectPrefix = projectPrefix;
	}
	
	/**
	 * WSDL mode. buildModel needs both parser and wsdlURI to be non-null to start from the WSDL.
	 */
	public XSDModel(WebServicesParser parser, String wsdlURI, String projectPrefix) {
		this.parser = parser;
		this.wsdlURI = wsdlURI;
		this.projectPrefix = projectPrefix;
	}
	
	public void setTargetJaxWsVersion (String targetJaxWsVersion) {
		this.targetJaxWsVersion = targetJaxWsVersion;		
	}
	
	public void buildModel() throws Exception {
		if (parser != null && wsdlURI != null) {
			URI uri;
			// The URI is encoded only to build the base for resolving relative imports. The parser
			// itself receives the raw wsdlURI string.
			uri = new URI (URIEncoder.encode(wsdlURI, "UTF-8"));
			Definition definition = parser.getWSDLDefinition(wsdlURI);
			analyzeWSDL(uri, definition);			
		}
		else {
			analyzeXSD(null,xsdURI);
		}
		// The pairs collected by the analyze passes become the edge list of the schema graph.
		String[][] dependenciesData = new String[dependenciesArray.size()][2];
		dependenciesData = dependenciesArray.toArray(dependenciesData); 
		SchemaGraph xsdGraph = new SchemaGraph(dependenciesData);
		dependenciesGraph = new Hashtable<String, Hashtable<String, Boolean>>();
		for (String id : xsdGraph.getSchemaNodes().keySet() )
		{
			Hashtable<String, Boolean> allDependencies = new Hashtable<String, Boolean>();
			dependenciesGraph.put(id, allDependencies);
			xsdGraph.gatherAllDependencies(id, allDependencies);
		}
		// Only URIs whose dependency sets contain each other count as cyclic. Such a URI reuses
		// the first project name already given to a partner, so the result depends on the order in
		// which this Hashtable yields its keys. The first member of a cycle to be visited gets a
		// fresh name, and later members reuse it.
		for (String id :  dependenciesGraph.keySet())
		{
			SchemaNode node = xsdGraph.getSchemaNodes().get(id);
			Hashtable hashtable = dependenciesGraph.get(id);
			ArrayList<String>cyclicDep = gatherCyclicDependencies(id,dependenciesGraph);
			if (cyclicDep.size()==0)
			{
				String projectName = getProjectName(id,projectPrefix);
				uriToProjectMap.put(id,projectName);
				continue;
			}
			ArrayList<String> listOfProjectNames = new ArrayList<String>();
			for (String cyclicDepId : cyclicDep)
			{
				if (uriToProjectMap.containsKey(cyclicDepId))
				{
					listOfProjectNames.add(uriToProjectMap.get(cyclicDepId));
				}
			}
			if (listOfProjectNames.size()==0)
			{
				String projectName = getProjectName(id,projectPrefix);
				uriToProjectMap.put(id,projectName);
				continue;
			} else {
				String projectName = listOfProjectNames.get(0);
				for (String s : listOfProjectNames)
				{
					
				}
				uriToProjectMap.put(id,projectName);
				continue;
			}
		}
	}

	/**
	 * Builds "<prefix>Utility<baseName>", with the prefix defaulting to "project" when blank. For
	 * id ".../foo.xsd" with no prefix, this gives "projectUtilityfoo". If another URI already
	 * holds that name, the loop tries "projectUtilityfooUtility1", then "...Utility2", and so on,
	 * up to 999.
	 */
	private String getProjectName(String id, String projectPrefix) {
		if (projectPrefix == null || projectPrefix.trim().length() == 0) {
			projectPrefix = "project";
		}
		projectPrefix +=  "Utility" + getProjectFromUri(id);
		String projectName = projectPrefix;
		if (!uriToProjectMap.containsValue(projectName)) {
			return projectName;
		} else {
			for (int i = 1; i < 1000; i++) {
				projectName = projectPrefix + "Utility" + i;
				if (!uriToProjectMap.containsValue(projectName)) {
					break;
				}
			}
			return projectName;
		}
	}

	/**
	 * Returns the last path segment of id, split on '/' or '\', without its final extension. For
	 * example, "file:/a/b/Foo.xsd" gives "Foo". When id has no separator and no dot after the
	 * first character, it comes back whole. Any exception leaves the empty string.
	 */
	private String getProjectFromUri(String id) {
		String retProjectName = "";
		try {
			if (id == null || id.length() == 0) {
				return retProjectName;
			}
			int lastOccuranceSlash1 = id.lastIndexOf("/");
			int lastOccuranceSlash2 = id.lastIndexOf("\\");
			int lastDot = id.lastIndexOf(".");
			if (lastOccuranceSlash1 == id.length() || lastOccuranceSlash2 == id.length()) {
				return retProjectName;
			}
			if (lastOccuranceSlash1 > lastOccuranceSlash2) {
				if (lastDot > lastOccuranceSlash1) {
					retProjectName = id.substring(lastOccuranceSlash1 + 1, lastDot);
				} else {
					retProjectName = id.substring(lastOccuranceSlash1 + 1);
				}
			} else if (lastOccuranceSlash2 > lastOccuranceSlash1) {
				if (lastDot > lastOccuranceSlash2) {
					retProjectName = id.substring(lastOccuranceSlash2 + 1, lastDot);
				} else {
					retProjectName = id.substring(lastOccuranceSlash2 + 1);
				}
			} else if (lastOccuranceSlash1 < 0 && lastOccuranceSlash2 < 0) {
				if (lastDot > 0) {
					retProjectName = id.substring(0, lastDot);
				} else {
					retProjectName = id;
				}
			}
		} catch (Exception e) {
		}
		return retProjectName;
	}

	/**
	 * Recurses through relative WSDL imports, sends relative .xsd imports and inline schemas to
	 * the XSD analysis, and resolves every location against the current WSDL URI.
	 */
	private void analyzeWSDL(URI uri, Definition definition) throws Exception {
		uri = uri.normalize();
		// check if we've seen this one before
		if (visitedWSDL.contains(uri.toString())) {
			return;
		}
		if (definition == null) {
			definition = parser.getWSDLDefinitionVerbose(uri.toString());
		}
		visitedWSDL.add(uri.toString());

		
		//process imports
		
		Iterator it = definition.getImports().values().iterator();
		while (it.hasNext()) {
			List list = (List)it.next();
			Iterator itLists = list.iterator();
			while (itLists.hasNext()) {
				Import importObject = (Import)itLists.next();
				String importLocation = importObject.getLocationURI();
				// Locations containing a colon, such as "http:" URLs or "C:\" paths, count as
				// absolute and are never followed.
				if (importLocation == null || !isRelative(importLocation)) {
					continue;
				}
				if (importLocation.endsWith(".xsd")) {	
					// The WST import type can carry an already parsed schema, which spares a
					// second fetch and parse.
					if (importObject instanceof org.eclipse.wst.wsdl.Import) {
						analyzeXSD(((org.eclipse.wst.wsdl.Import)importObject).getSchema(), uri.resolve(importLocation));
					} else {
						analyzeXSD(null, uri.resolve(importLocation));
					}
				} else {
					analyzeWSDL(uri.resolve(importLocation), null);
				}
			}
		}
		Types types = definition.getTypes();
		if (types == null) {
			return;
		}
		Iterator extIt = types.getExtensibilityElements().iterator();
		while (extIt.hasNext()) {
			ExtensibilityElement extElementObj = (ExtensibilityElement)extIt.next();
			Element element = null;
			XSDSchema importSchema = null;
			if (extElementObj instanceof  UnknownExtensibilityElement) {
				element = ((UnknownExtensibilityElement)extElementObj).getElement();
			}
			else if (extElementObj instanceof XSDSchemaExtensibilityElement) {
				element = ((XSDSchemaExtensibilityElement)extElementObj).getElement();
				importSchema = ((XSDSchemaExtensibilityElement)extElementObj).getSchema();
			}
			else if (extElementObj instanceof Schema) {
				element = ((Schema)extElementObj).getElement();
			}
			else {
				continue;
			}
			try {
				// Inline schemas that arrive only as DOM elements are built into an XSDSchema
				// here.
				if (importSchema == null) {
					importSchema  =  XSDSchemaImpl.createSchema(element);
				}
				// The WSDL URI itself is never put into xmlObjectInfos, so edges from inline
				// schemas are recorded with a null parent.
				analyzeXSD(uri, importSchema);	
			}
			catch (Exception e) {
				e.printStackTrace(System.err);
			}
			
		}
		
	}
	/**
	 * Picks out the entries of id's dependency set that also list id among their own dependencies.
	 */
	private ArrayList<String> gatherCyclicDependencies(String id,
			Hashtable<String, Hashtable<String, Boolean>> schemaNodeProjects) {
		ArrayList<String> strongConnectedNodes = new ArrayList<String>();
		Hashtable<String, Boolean> allDependencies = schemaNodeProjects.get(id);
		for (String depId : allDependencies.keySet())
		{
			if (containsCycle(id, depId, schemaNodeProjects))
			{
				strongConnectedNodes.add(depId);
			}
		}
		return strongConnectedNodes;
	}

	/**
	 * Returns true only when each id appears in the other's dependency set. The same reference
	 * passed twice counts as no cycle.
	 */
	private boolean containsCycle(String id1, String id2, Hashtable<String, Hashtable<String, Boolean>> schemaNodeProjects) {
		if (id1 == id2)
		{
			return false;
		}
		{
			Hashtable<String, Boolean> allDependencies1 = schemaNodeProjects.get(id1);
			Hashtable<String, Boolean> allDependencies2 = schemaNodeProjects.get(id2);
			if (allDependencies1.containsKey(id2) && allDependencies2.containsKey(id1))
			{
				return true;
			}
			return false;
		}
	}

	/**
	 * Returns the node for a schema URI, creating it at most once. When no parsed schema is
	 * supplied, it fetches and parses the URI. It returns null when the stream cannot be opened or
	 * parsing yields no schema, and in that case the caller records no edge.
	 */
	private XSDNode analyzeXSD(XSDSchema importSchema, URI uri) {
		uri = uri.normalize();
		if (xmlObjectInfos.containsKey(uri.toString())) {
			return xmlObjectInfos.get(uri.toString());
		}
		
		if (importSchema == null) {
			XSDParser parser = new XSDParser(null);
			InputStream stream = NetUtils.getURLInputStream(uri.toString()) ;
			if (stream == null) {
				return null;
			}
			try {
				parser.parse(stream);
			} finally {
				try {
					stream.close();
				} catch (IOException e) {
				}
			}
			importSchema = parser.getSchema();
		}
		
		if (importSchema != null) {
			XSDNode currentXSDNode = new XSDNode(uri.toString(),0);
			// The node is registered before its directives are walked, so a schema that includes
			// itself, directly or through others, returns this node instead of recursing forever.
			xmlObjectInfos.put(uri.toString(), currentXSDNode);
			analyzeXSD(uri, importSchema);
			// The version check compares strings, so "2.1" and "2.2" enable the type scan while
			// "2.0" does not.
			if ((targetJaxWsVersion != null) && (targetJaxWsVersion.compareTo("2.1") >= 0)) {
				//check if any dependencies introduced with types reference. Have to bundle those as well
				analyzeXSDTypes (uri, importSchema);
			}
			
			return currentXSDNode;
		}
		return null;
	} 
	
	/**
	 * Walks the import, include and redefine directives of a schema. It resolves each location
	 * against uri and records a (parent, child) pair for every child node obtained.
	 */
	private void analyzeXSD(URI uri, XSDSchema schema) {
		if (schema == null) {
			return;
		}
		Iterator it = schema.getContents().iterator();
		while (it.hasNext()) {
			Object object = it.next();
			if (!(object instanceof XSDSchemaDirective)) {
				continue;
			}
			XSDSchemaDirective schemaDirective = (XSDSchemaDirective)object;
			// Imports are resolved explicitly first, so getResolvedSchema can hand a parsed schema
			// to the recursive call.
			if (schemaDirective instanceof XSDImportImpl) {
				((XSDImportImpl)schemaDirective).importSchema();
			}
			String location = schemaDirective.getSchemaLocation();
			if (location != null) {
				XSDNode newSchemaInfo = analyzeXSD(schemaDirective.getResolvedSchema(), uri.resolve(location));
				if (newSchemaInfo != null) {
					XSDNode parent = xmlObjectInfos.get(uri.toString());
					if (parent != null) {
						parent.addDependency(newSchemaInfo);
						String[] dep = {parent.getURI(), newSchemaInfo.getURI()};
						dependenciesArray.add(dep);
					} else {
						String[] dep = {null,newSchemaInfo.getURI()};
						dependenciesArray.add(dep);
					}
				}
			}
		}
	}
	
	private boolean isRelative(String uri) {
		if (uri.indexOf(':') == -1) {
			return true;
		}
		else {
			return false;
		}
	}

	public HashMap<String, String> getUriToProjectMap() {
		return uriToProjectMap;
	}

	public HashMap<String, String> getClassToXSDMap() {
		return classToXSDMap;
	}

	public void setClassToXSDMap(HashMap<String, String> classToXSDMap) {
		this.classToXSDMap = classToXSDMap;
	}

	public HashMap<String, IPath> getProjectToOutputPathMap() {
		return projectToOutputPathMap;
	}

	public void setProjectToOutputPathMap(HashMap<String, IPath> projectToOutputPathMap) {
		this.projectToOutputPathMap = projectToOutputPathMap;
	}
	public Hashtable<String, Hashtable<String, Boolean>> getDependenciesGraph()
	{
		return dependenciesGraph;
	}

	public void setUriToProjectMap(HashMap<String, String> uriToProjectMap) {
		this.uriToProjectMap = uriToProjectMap;
	}
	
    /**
     * Records schemas that supply base types to this schema's type definitions, even when no
     * directive names them. A null base location resolves to uri itself. The put replaces any node
     * already stored for that URI. The pair is stored with the base-type schema first, the reverse
     * order of the pairs recorded for directives.
     */
    private void analyzeXSDTypes(URI uri, XSDSchema xsdSchema) {
		if (xsdSchema == null) return;
		List list =  xsdSchema.getTypeDefinitions();
		XSDTypeDefinition xsdType;
		for (Object object : list) {
			xsdType =((XSDTypeDefinition)object);
			XSDTypeDefinition baseType = xsdType.getBaseType();
			XSDSchema baseTypeSchema = baseType.getSchema();
			XSDConcreteComponent baseTypeCont = baseType.getContainer();			
			if (baseTypeSchema != null	&& (baseTypeCont != xsdSchema)&& (baseTypeSchema != xsdSchema)){
				String baseLoc = baseTypeSchema.getSchemaLocation();
				if (baseLoc == null) baseLoc ="";
				String baseRefUri = uri.resolve(baseLoc).toString();
				XSDNode currentXSDNode = new XSDNode(baseRefUri,0);
				xmlObjectInfos.put(baseRefUri, currentXSDNode);
				XSDNode parent = xmlObjectInfos.get(uri.toString());
				if (parent != null) {
					parent.addDependency(currentXSDNode);
					String dep[] = {currentXSDNode.getURI(), parent.getURI()};
					dependenciesArray.add(dep);
				}
				
			}
		}
	}

	
}

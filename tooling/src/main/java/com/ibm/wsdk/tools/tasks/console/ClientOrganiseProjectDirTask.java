package com.ibm.wsdk.tools.tasks.console;

import com.ibm.etools.webservice.datamodel.BasicElement;
import com.ibm.wsdk.resources.Messages;
import com.ibm.wsdk.tools.datamodel.JavaEntity;
import com.ibm.wsdk.tools.datamodel.KeyToolsDataModel;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Readies each client project of the model for its archive: the compiled classes beside the
 * sources move, with their package folders, to META-INF/classes (WEB-INF/classes for a servlet
 * client), where the archive commands and the edited build script look for them.
 */
public class ClientOrganiseProjectDirTask {
	private final KeyToolsDataModel model;

	public ClientOrganiseProjectDirTask(KeyToolsDataModel model) {
		this.model = model;
	}

	public void execute() {
		Enumeration e = model.getElements();
		for (int i = 0; i < model.getNumberOfElements(); i++) {
			BasicElement next = (BasicElement) e.nextElement();
			if (next instanceof JavaEntity)
				organise((JavaEntity) next);
		}
	}

	private void organise(JavaEntity je) {
		Path project = Paths.get(je.getWorkingDirectory());
		Path classes = project.resolve("servlet".equalsIgnoreCase(je.getClientType()) ? "WEB-INF" : "META-INF").resolve("classes"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		try (Stream<Path> paths = Files.walk(project)) {
			List<Path> compiled = paths.filter(p -> p.toString().endsWith(".class") //$NON-NLS-1$
					&& !project.relativize(p).toString().matches("(META|WEB)-INF.*")).collect(Collectors.toList()); //$NON-NLS-1$
			for (Path file : compiled) {
				Path target = classes.resolve(project.relativize(file));
				Files.createDirectories(target.getParent());
				Files.move(file, target, StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (java.nio.file.NoSuchFileException ex) {
			throw new WSDKException(Messages.getString("ClientOrganiseProjectDirTask.file_not_found") + ex); //$NON-NLS-1$
		} catch (IOException ex) {
			throw new WSDKException(Messages.getString("ClientOrganiseProjectDirTask.copy_error") + ex); //$NON-NLS-1$
		}
	}
}

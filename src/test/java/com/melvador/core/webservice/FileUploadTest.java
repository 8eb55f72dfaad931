/*
 * Writes a small file with a unique name, uploads it, and checks that the upload list shows it
 * under its file name with its size in bytes.
 */
package com.melvador.core.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.TestConfiguration;

@RunWith(RobolectricTestRunner.class)
public class FileUploadTest {

	@Test
	public void uploadedFileIsListedWithItsNameAndSize() throws Exception {
		TestConfiguration.configure();
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "answers" + System.nanoTime() + ".txt");
		FileWriter writer = new FileWriter(file);
		// "twelve bytes" is 12 single-byte characters, which gives the file size of 12 expected
		// below.
		writer.write("twelve bytes");
		writer.close();
		assertTrue(FileUpload.upload(file.getPath()));
		// The list can also hold earlier uploads, so the loop matches on the unique file name and
		// returns at the first hit. Falling out of the loop means the file was not listed.
		for (FileUpload upload : FileUpload.findAllByOptions(null)) {
			if (upload.getFilename().equals(file.getName())) {
				assertEquals(12, upload.getFileSize());
				return;
			}
		}
		fail("not listed");
	}
}

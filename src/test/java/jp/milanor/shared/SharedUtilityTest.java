package jp.milanor.shared;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

import jp.milanor.shared.utility.DateUtility;
import jp.milanor.shared.utility.EncryptionUtility;
import jp.milanor.shared.utility.JsonConverter;
import jp.milanor.shared.utility.PaddingUtility;
import jp.milanor.shared.utility.RandomCharUtility;

public class SharedUtilityTest {

	/** The public calls of jp.milanor.shared.utility. */
	@Test
	public void sharedUtilities() throws Exception {
		String encoded = EncryptionUtility.encode("staff01:現場");
		assertNotEquals("staff01:現場", encoded);
		assertEquals("staff01:現場", EncryptionUtility.decode(encoded));

		Date date = DateUtility.stringToDate("20261216093005", "yyyyMMddHHmmss");
		// A null pattern gives the yyyy/MM/dd HH:mm:ss form, as both this and the next assertion
		// expect.
		assertEquals("2026/12/16 09:30:05", DateUtility.dateToString(date, null));
		assertTrue(DateUtility.getNowDatetime(null).matches("\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2}"));

		assertEquals("0007", PaddingUtility.paddZero(7, 4));

		String termID = RandomCharUtility.createRandomCharNumber(10);
		assertTrue(termID.matches("[A-Za-z0-9]{10}"));
	}

	/** The byte[] of an upload part survives the JSON that the app posts and the server reads. */
	@Test
	public void bytesRoundTripThroughJson() {
		FilePartitionItem part = new FilePartitionItem();
		part.fileName = "staff01_1.jpg";
		part.first = true;
		part.fileData = new byte[] { 0, -1, 42, 127, -128 };

		String json = JsonConverter.convertString(part);
		FilePartitionItem read = JsonConverter.convertObject(json, FilePartitionItem.class);

		// fileData goes into the JSON as a Base64 string: five bytes make two groups of four
		// characters, the last group padded with one =.
		assertTrue(json.contains("\"fileData\":\"AP8qf4A=\""));
		assertArrayEquals(part.fileData, read.fileData);
		assertEquals("staff01_1.jpg", read.fileName);
		assertTrue(read.first);
	}

	/** A cache or reply that holds no JSON of the shape asked for gives null, not an exception. */
	@Test
	public void textThatIsNotJsonGivesNull() {
		// Empty text, a JSON null, a bare word and an array asked for as a map all come back null,
		// so callers must check for null instead of catching.
		assertNull(JsonConverter.convertObject("", SettingItem.class));
		assertNull(JsonConverter.convertObject("null", SettingItem.class));
		assertNull(JsonConverter.convertList("OK", ProjectItem.class));
		assertNull(JsonConverter.convertMap("[1,2]", Object.class));
	}
}

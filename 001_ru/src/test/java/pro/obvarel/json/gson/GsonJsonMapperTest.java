/*
 * Feeds request bodies to the mapper from JsonMappers.create(false) and checks three outcomes. A
 * valid body becomes the model object; a body that parses but breaks a validation rule is refused;
 * a body that is not valid JSON is refused. Both failures surface as the project's
 * JsonSyntaxException, and the cause tells them apart: ObjectNotValidException for a broken rule,
 * Gson's own JsonSyntaxException for bad syntax.
 */
package pro.obvarel.json.gson;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import pro.obvarel.json.JsonMapper;
import pro.obvarel.json.JsonMappers;
import pro.obvarel.json.JsonSyntaxException;
import pro.obvarel.model.point.postamat.courier.operation.load.CourierLoadBoxes;
import pro.obvarel.model.point.postamat.locker.PostamatDoor;
import pro.obvarel.validation.json.ObjectNotValidException;

/**
 * Request bodies are parsed by the mapper the web handlers use, which validates what it parsed.
 */
class GsonJsonMapperTest {

    private final JsonMapper mapper = JsonMappers.create(false);

    @Test
    void validBodyIsParsed() throws Exception {
        // The JSON field id is read back through getDoorId, and the nested doorContacts object is
        // mapped as well.
        PostamatDoor door = mapper.fromJson("{\"id\":150,\"type\":0,\"doorContacts\":{\"controllerNumber\":1,\"lineNumber\":4}}", PostamatDoor.class);

        assertEquals(150, door.getDoorId());
        assertEquals(4, door.getDoorContacts().getLineNumber());
    }

    @Test
    void bodyBreakingItsRulesIsRejected() {
        assertInvalid("{\"id\":150,\"type\":5}", PostamatDoor.class, "Type must be equals one of: [0, 1, 10, 11]");
        assertInvalid("{\"type\":1}", PostamatDoor.class, "Door contacts must be not null where type in: [0, 1]");
        // An empty parcelBoxes array counts as not set.
        assertInvalid("{\"sessionId\":\"1b07c6f9-a3dd-40b0-90c5-9bf89e34a7e6\",\"operationId\":3,\"parcelBoxes\":[]}",
                CourierLoadBoxes.class, "parcelBoxes must be set");
    }

    @Test
    void malformedBodyIsRejected() {
        JsonSyntaxException e = assertThrows(JsonSyntaxException.class, () -> mapper.fromJson("{\"type\":", PostamatDoor.class));
        // Gson's exception has the same simple name as the project's, so it is written with its
        // full package.
        assertInstanceOf(com.google.gson.JsonSyntaxException.class, e.getCause());
    }

    private void assertInvalid(String json, Class<?> type, String message) {
        JsonSyntaxException e = assertThrows(JsonSyntaxException.class, () -> mapper.fromJson(json, type));
        assertInstanceOf(ObjectNotValidException.class, e.getCause());
        // Messages are compared in full, so a change to a rule's wording breaks this test.
        assertEquals(message, e.getCause().getMessage());
    }
}

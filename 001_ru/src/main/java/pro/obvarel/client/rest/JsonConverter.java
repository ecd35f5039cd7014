package pro.obvarel.client.rest;

import pro.obvarel.json.JsonMapper;
import pro.obvarel.json.JsonMappers;
import pro.obvarel.json.JsonSyntaxException;

/**
 * Класс для сериализации/десериализации JSON
 */
public class JsonConverter {

	private final JsonMapper mapper;

	/**
	 * Создаем экземпляр класса
	 */
	public JsonConverter() {
		this.mapper = JsonMappers.create(true);
	}


	/**
	 * Преобразуем строку JSON объект
	 *
	 * @param json строка
	 * @param <T>  тип объекта
	 * @return полученный объект
	 * @throws JsonSyntaxException ошибка при парсинге
	 */
	public <T> T fromJson(String json, Class<T> clazz) throws JsonSyntaxException {
		// JsonSyntaxException is passed on, and RestClient counts it as a server failure.
		return mapper.fromJson(json, clazz);
	}

	/**
	 * Преобразуем объект в строку JSON
	 *
	 * @param src объект
	 * @return полученная строка
	 */
	public String toJson(Object src) {
		// A null source yields an empty string without calling the mapper, and RestClient relies
		// on this for requests without a body.
		String json = "";
		if(null != src){
			json = mapper.toJson(src);
		}
		return json;
	}
}

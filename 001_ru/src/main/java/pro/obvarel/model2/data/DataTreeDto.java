package pro.obvarel.model2.data;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import javax.validation.Valid;

import pro.obvarel.util2.Preconditions;

import proguard.annotation.Keep;

/**
 * Набор данных формата ключ->значение, выстроенных в виде дерева.
 */
@Schema(description = "Набор данных формата ключ->значение, выстроенных в виде дерева")
@Keep
public class DataTreeDto {

    /**
     * Главные данные (набор данных)
     */
    @Schema(description = "Основной, необязательный базовый элемент")
    @SerializedName("main")
    @Valid
    private final DataMoleculeDto main;

    /**
     * Связанные данные
     */
    @Schema(description = "Корневой элемент дерева")
    @SerializedName("root")
    @Valid
    private final TreeItem root;

    /**
     * General constructor.
     * @param main данные по основному элементу коллекции
     * @param root данные по дереву
     */
    public DataTreeDto(final DataMoleculeDto main, final TreeItem root) {
        // The check on main is conditioned on root == null, so the requirement on main is tied to
        // a missing tree root. With a root given, main may be null, as its schema says.
        Preconditions.requireNotNullIf(root == null, main, "main");
        this.main = main;
        this.root = root;
    }

    // region getters/setters

    public DataMoleculeDto getMain() {
        return main;
    }

    public TreeItem getRoot() {
        return root;
    }

    // endregion

    // region toString

    @Override
    public String toString() {
        return "DataTreeDto(main=" + this.getMain() + ", root=" + this.getRoot() + ")";
    }

    // endregion

    /**
     * Класс элемента дерева (рекурсия)
     */
    @Keep
    public static class TreeItem {

        /**
         * Код элемента дерева
         */
        @Schema(description = "Код элемента дерева")
        @SerializedName("code")
        @Valid
        private final String code;

        /**
         * Элемент ветви
         */
        @Schema(description = "Элемент ветви дерева")
        @SerializedName("item")
        @Valid
        private final DataMoleculeDto item;

        /**
         * Набор данных
         */
        @Schema(description = "Набор данных узла")
        @SerializedName("content")
        @Valid
        private final DataBodyDto content;

        /**
         * Дочерние элементы
         */
        @Schema(description = "Дочерние элементы дерева (список TreeItem)")
        @SerializedName("childs")
        private final List<@Valid TreeItem> childs;

        /**
         * Конструктор с дочерними элементами
         * @param childs - дочерние элементы
         * @param item - данные по основному элементу
         */
        public TreeItem(final DataMoleculeDto item, final List<TreeItem> childs) {
            // Code and content are passed as null, so an item or a non-empty childs list must be
            // supplied or the general constructor throws.
            this(null, item, null, childs);
        }

        /**
         * General constructor.
         * @param item Главный элемент (может быть null)
         * @param code Код элемента
         * @param content Данные узла коллекции
         * @param childs Дочерние элементы
         */
        public TreeItem(final String code, final DataMoleculeDto item, final DataBodyDto content, final List<@Valid TreeItem> childs) {
            // A node needs content, an item or at least one child. An empty childs list alone
            // counts as nothing, and code never satisfies the rule.
            if (content != null || item != null || (childs != null && !childs.isEmpty())) {
                if (childs != null) {
                    // Null children are rejected. Each child already passed this same check in its
                    // own constructor, so a tree built in code holds no empty nodes.
                    for (final TreeItem curItm : childs) {
                        if (curItm == null) {
                            throw new IllegalArgumentException("Childs contain null value");
                        }
                    }
                }
                this.code = code;
                this.item = item;
                this.content = content;
                // The list is stored as given, not copied.
                this.childs = childs;
            } else {
                throw new IllegalArgumentException("Item or childs or content must be set");
            }
        }

        // region getters/setters

        public String getCode() {
            return code;
        }

        public DataMoleculeDto getItem() {
            return item;
        }

        public DataBodyDto getContent() {
            return content;
        }

        public List<@Valid TreeItem> getChilds() {
            return childs;
        }

        // endregion

        // region toString

        @Override
        public String toString() {
            // Recurses through every child via List.toString, so the output grows with the whole
            // subtree.
            return "DataTreeDto.TreeItem(code=" + this.getCode() + ", item=" + this.getItem() + ", content=" + this.getContent() + ", childs=" + this.getChilds() + ")";
        }

        // endregion

    }

}

/*
 * Boots the plug-in host and registers its services, then defines a library metamodel with a genre
 * enumeration, three metaclasses, a books composition and a many-to-many Authorship association.
 * It fills a repository built from that metamodel with one library, two books and two authors, and
 * prints each MDFObjectUtil query on that graph; all objects and links exist before the first
 * query.
 */
package example;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.Collection;
import java.util.TreeSet;

import javax.jmi.model.Classifier;
import javax.jmi.model.ModelElement;
import javax.jmi.model.MofClass;

import ru.novosoft.mdf.ext.MDFObject;
import standin.Host;
import standin.MemRepository;
import standin.MemServices;
import standin.MetaModel;
import standin.MetaModelBuilder;
import vi.mdf.nodsl.modeling.util.MDFLegacyUtilActivator;

/**
 * Starts the plug-in in the stand-in OSGi host, builds a small library model in the in-memory repository and prints
 * what the plug-in's metamodel, naming and traversal utilities compute on it.
 */
public final class PluginExample {

	public static void main(String[] args) {
		Host.start();
		MemServices.registerServices(Host.context());
		System.out.println("plug-in started: " + MDFLegacyUtilActivator.getDefault().getBundle().getSymbolicName());

		MetaModel metaModel = MetaModelBuilder.create("Library", "1.0")
				.pkg("library", "http://example.org/library")
				.enumeration("Genre", "NOVEL", "POETRY", "ESSAY")
				.metaClass("Library", c -> c.attribute("name", "String"))
				.metaClass("Book", c -> c.attribute("name", "String").attribute("genre", "Genre"))
				.metaClass("Author", c -> c.attribute("name", "String"))
				.composition("Library", "library", "Book", "books")
				.association("Authorship", a -> a.end("authors", "Author").many().end("books", "Book").many())
				.build();
		MemRepository repository = new MemRepository(metaModel);
		MemServices.packageService().setPrimaryOutermostPackage(repository);
		MDFObject library = create(repository, "Library", "City library");
		MDFObject poems = create(repository, "Book", "Poems");
		MDFObject essays = create(repository, "Book", "Essays");
		MDFObject anna = create(repository, "Author", "Anna");
		MDFObject ben = create(repository, "Author", "Ben");
		// Only Poems gets a genre, one of the Genre literals; Essays keeps none.
		poems.mdfSetValue("genre", "POETRY");
		// Both books go into the library's books composition, so the library is their container;
		// the authorship links below are associations and leave containment unchanged.
		MDFObjectUtil.addToReference(library, "books", poems);
		MDFObjectUtil.addToReference(library, "books", essays);
		// Anna is linked to both books and Ben only to Essays.
		MDFObjectUtil.addToReference(poems, "authors", anna);
		MDFObjectUtil.addToReference(essays, "authors", anna);
		MDFObjectUtil.addToReference(essays, "authors", ben);

		MofClass book = (MofClass) poems.refMetaObject();
		System.out.println("Attributes of Book: " + names(MDFObjectUtil.getAllAttributes(poems)));
		System.out.println("References of Book: " + names(MDFObjectUtil.getAllReferences(book)));
		// Passes a Book and an Author, whose classes the metamodel relates by no generalization.
		System.out.println("Book is a subtype of Author: " + MDFObjectUtil.isSubtypeOf(poems, anna));
		System.out.println("Genres: " + MDFObjectUtil.getPossibleEnumerationValues(poems, "Genre", "-"));
		System.out.println("Genre of Poems: " + poems.mdfGetValue("genre"));
		System.out.println("Namespace URI: " + MDFObjectUtil.getNsURI(poems));
		System.out.println("Qualified name of Book: " + MDFObjectUtil.getQualifiedName((Classifier) book, repository));
		System.out.println("Short name: " + MDFObjectUtil.shortenName(MDFObjectUtil.getQualifiedName((Classifier) book, repository)));
		// Only the two books sit below the library through the composition; the authors are
		// reached by association alone, which the two descendant checks below contrast.
		System.out.println("Children of the library: " + names(MDFObjectUtil.getAllChildrenRecursive(library)));
		System.out.println("Essays is a descendant of the library: " + MDFObjectUtil.isDescendant(essays, library));
		System.out.println("Anna is a descendant of the library: " + MDFObjectUtil.isDescendant(anna, library));
		System.out.println("Nearest common parent of the books: " + MDFObjectUtil.findNearestCommonParent(poems, essays).mdfGetName());
		System.out.println("Root of Poems: " + MDFObjectUtil.getRootOfModel(poems).mdfGetName());
	}

	/**
	 * Creates an instance of the named metaclass and sets its name attribute, which all three
	 * metaclasses declare.
	 */
	private static MDFObject create(MemRepository repository, String className, String name) {
		MDFObject object = repository.create(className);
		object.mdfSetValue("name", name);
		return object;
	}

	/**
	 * Collects the names into a TreeSet, so the printed list is sorted and free of duplicates;
	 * metamodel elements give getName, and any other element must be an MDFObject or the cast
	 * fails.
	 */
	private static Collection<String> names(Collection<?> elements) {
		Collection<String> names = new TreeSet<>();
		for (Object element : elements) {
			names.add(element instanceof ModelElement ? ((ModelElement) element).getName() : ((MDFObject) element).mdfGetName());
		}
		return names;
	}
}

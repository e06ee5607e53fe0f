/*
 * Builds a multi-line text description of a model object: its type, UUID, XMI id and optional
 * name, then one line per extra builder. The static build methods first collect extra builders
 * from every registered IAdditionalInformationBuilderFactory service and then snapshot the
 * object's data. print refreshes that snapshot before formatting, so a removed object keeps its
 * last stored values. Prefix and separator can be changed and apply to every line.
 */
package vi.mdf.nodsl.modeling.util.info;

import aquintos.log.artifactprinting.IInformationBuilder;
import aquintos.utilities.service.MultiOptionalOSGiServiceUse;

import java.util.ArrayList;
import java.util.Collection;

import ru.novosoft.mdf.ext.MDFObject;

import vi.mdf.nodsl.modeling.util.MDFLegacyUtilActivator;

public class MDFObjectInformationBuilder implements IInformationBuilder {

    private MDFObject _mdfObject;
    private String _uuid;
    private String _xmiid;
    private String _name;

    /**
     * Starts as an empty list, so the one-argument constructor prints no extra lines; the
     * two-argument constructor stores the caller's collection itself.
     */
    private Collection<IInformationBuilder> _additionalBuilders = new ArrayList<>();
    private String _type;
    private String _prefix = "--- ";
    private String _separator = System.lineSeparator();

    protected MDFObjectInformationBuilder(MDFObject mdfObject) {
        _mdfObject = mdfObject;
    }

    protected MDFObjectInformationBuilder(MDFObject mdfObject, Collection<IInformationBuilder> additionalBuilders) {
        _mdfObject = mdfObject;
        _additionalBuilders = additionalBuilders;
    }

    @Override
    public String print() {
        // Refreshing first lets a builder created long before printing show current values; if the
        // object was removed before any refresh, the fixed lines print the text null.
        updateWithCurrentInformation();

        StringBuilder builder = new StringBuilder();

        builder.append(new StringBuilder(String.valueOf(getPrefix())).append("Type: ").append(_type).toString()).append(addSeparator());
        builder.append(new StringBuilder(String.valueOf(getPrefix())).append("UUID: ").append(_uuid).toString()).append(addSeparator());
        builder.append(new StringBuilder(String.valueOf(getPrefix())).append("XMIID: ").append(_xmiid).toString())
            .append(addSeparator());
        // The name line is left out when the name is null or empty. With the defaults, a named
        // object yields four lines such as "--- Name: X", each ending in the line separator.
        if (null != _name && ! _name.isEmpty()) {
            builder.append(new StringBuilder(String.valueOf(getPrefix())).append("Name: ").append(_name).toString())
                .append(addSeparator());
        }
        for (IInformationBuilder additionalBuilder : _additionalBuilders) {
            String additionalString = additionalBuilder.print();
            // Extra builders that return null or empty text add no line; each non-empty text gets
            // the prefix but no label.
            if (null != additionalString && ! additionalString.isEmpty()) {
                builder.append(new StringBuilder(String.valueOf(getPrefix())).append(additionalString).toString())
                    .append(addSeparator());
            }
        }

        return builder.toString();
    }

    private String getPrefix() {
        return _prefix;
    }

    /**
     * Reads all four values only while the object is not removed; otherwise the fields keep what
     * the last refresh stored.
     */
    private void updateWithCurrentInformation() {
        if (! isArtifactExisting()) {
            return;
        }
        _uuid = getUUID();
        _xmiid = getXMIID();
        _type = _mdfObject.mdfGetQualifiedType();
        _name = getName();
    }

    private boolean isArtifactExisting() {
        return ! _mdfObject.refIsRemoved();
    }

    private String getName() {
        return _mdfObject.mdfGetName();
    }

    /**
     * Create a String representation of the artifact's XMI Id
     *
     * @return String representation of the artifact's XMI Id
     */
    private String getXMIID() {
        return _mdfObject.getXMIID();
    }

    /**
     * Create a String representation of the artifact's UUID
     *
     * @return String representation of the artifact's UUID
     */
    private String getUUID() {
        return _mdfObject.getUUID();
    }

    private String addSeparator() {
        return _separator;
    }

    /**
     * Replaces the terminator written after every line; the default is the platform line
     * separator.
     */
    public void setSeparator(String separator) {
        _separator = separator;
    }

    public void setPrefix(String prefix) {
        _prefix = prefix;
    }

    private static Collection<IInformationBuilder> getAdditionalBuilders(MDFObject mdfObject) {
        Collection<IInformationBuilder> retVal = new ArrayList<>();
        // try-with-resources releases the service use even when a factory throws. The catch passes
        // any throwable on unchanged, checked ones included, through sneakyThrow.
        try (MultiOptionalOSGiServiceUse<IAdditionalInformationBuilderFactory> serviceUse = new MultiOptionalOSGiServiceUse<>(
            MDFLegacyUtilActivator.getDefault().getBundle().getBundleContext(),
            IAdditionalInformationBuilderFactory.class)) {
            for (IAdditionalInformationBuilderFactory factory : serviceUse.getServices()) {
                IInformationBuilder informationBuilder = factory.build(mdfObject);
                // Factories may decline an object by returning null; such results never reach
                // print.
                if (null == informationBuilder) {
                    continue;
                }
                retVal.add(informationBuilder);
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }

        return retVal;
    }

    public static Collection<IInformationBuilder> build(Collection<? extends MDFObject> mdfObjects) {
        Collection<IInformationBuilder> informationBuilders = new ArrayList<>();
        // Each object gets its own service lookup through build(MDFObject); an empty input yields
        // an empty list.
        for (MDFObject mdfObject : mdfObjects) {
            MDFObjectInformationBuilder build = build(mdfObject);
            informationBuilders.add(build);
        }
        return informationBuilders;
    }

    /**
     * Extra builders are collected before construction. The explicit refresh takes a snapshot at
     * build time, so a later removal still leaves printable values.
     */
    public static MDFObjectInformationBuilder build(MDFObject mdfObject) {
        Collection<IInformationBuilder> additionalBuilders = getAdditionalBuilders(mdfObject);
        MDFObjectInformationBuilder retVal = buildWithAdditionalBuilder(mdfObject, additionalBuilders);
        retVal.updateWithCurrentInformation();
        return retVal;
    }

    /**
     * Unlike build, this takes no snapshot; the first print reads the values, and if the object is
     * already removed the fixed lines show null.
     */
    public static MDFObjectInformationBuilder buildWithAdditionalBuilder(MDFObject mdfObject,
            Collection<IInformationBuilder> additionalBuilders) {
        MDFObjectInformationBuilder retVal = new MDFObjectInformationBuilder(mdfObject, additionalBuilders);
        return retVal;
    }

    /**
     * Rethrows the given throwable unchanged, without declaring checked exceptions.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown as it is; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}

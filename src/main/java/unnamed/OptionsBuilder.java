package unnamed;

public interface OptionsBuilder extends OptionsBase {
    public OptionsBuilder withConfig(ConfigType config);

    public OptionsBuilder withListener(ListenerType2 listener);

    public OptionsBuilder withPolicy(PolicyType policy);

    public BuiltOptions build();

    public OptionsBuilder withHandler(HandlerInterface handler);
}
